// Stand-in for ActiveAndroid's query.Select (not served by any registry): starts a SELECT of whole
// Model rows; see From for the clauses.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, From.Kind.SELECT);
    }
}
