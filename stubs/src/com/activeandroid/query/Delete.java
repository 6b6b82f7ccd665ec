// Stand-in for ActiveAndroid's query.Delete (not served by any registry): starts a DELETE of a
// Model's rows; see From for the clauses.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, From.Kind.DELETE);
    }
}
