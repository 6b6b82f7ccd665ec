/*
 * Fills a two-column RecyclerView grid with a fixed, in-code list of GIF URLs and tears it down
 * again with the view. onActivityCreated gets the S3Client and GifDownloader instances, sets a
 * GridLayoutManager on the inherited recyclerView, makes sure the URL list exists, fills it
 * through loadGifUrls and hands it to setupAdapter, which builds a GifAdapter around that same
 * list. The list and adapter fields are shared state: the adapter is given the field's own list
 * object, so clearing the list in onDestroyView empties what the adapter was built on.
 * onCreateView only delegates to BaseListFragment, so recyclerView must already exist when
 * onActivityCreated runs.
 */
package com.valsavan.hahahaa.gif;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.fragment.base.BaseListFragment;
import com.valsavan.hahahaa.api.S3Client;
import com.valsavan.hahahaa.gif.download.GifDownloader;

import java.util.ArrayList;

/**
 * Shows the GIF URL list in a two-column grid. The list field exists only between
 * onActivityCreated, which creates and fills it, and onDestroyView, which clears it and sets it to
 * null.
 */
public class GifListFragment extends BaseListFragment {
    /**
     * Set on each onActivityCreated from S3Client.getInstance, with the hosting activity as
     * context and two values read from string resources through that activity.
     */
    private S3Client awsClient;
    /**
     * Set on each onActivityCreated from GifDownloader.getInstance(), which takes no arguments.
     */
    private GifDownloader gifRepository;
    /**
     * Created once with the fragment and passed to every GifAdapter that setupAdapter builds,
     * including the one built on the emptied list in onDestroyView; its onGifClick body is empty,
     * so the position it receives changes nothing in this fragment.
     */
    private GifAdapter.GifClickListener itemClickListener = new GifAdapter.GifClickListener() {
        @Override
        public void onGifClick(int position) {

        }
    };
    /**
     * Holds the adapter most recently installed on recyclerView; it is null before the first
     * onActivityCreated and again after onDestroyView.
     */
    private GifAdapter adapter;
    /**
     * The same list object is both filled by loadGifUrls and handed to the adapter, so this field
     * and the adapter share its contents rather than holding separate copies.
     */
    private ArrayList<String> gifUrls;

    /**
     * Appends a fixed set of 180 URLs to the existing gifUrls field and returns that same list
     * object, not a new one. It requires gifUrls to be non-null, which onActivityCreated ensures
     * just before calling it, and it never clears first: a second call on the same list would
     * leave 360 entries. Duplicates are added as they are, so the grid shows the same images many
     * times.
     */
    private ArrayList<String> loadGifUrls() {
        // The first seven entries are the distinct addresses; every later entry repeats one of
        // them.
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        // From here the entries follow a ten-entry cycle: four copies of the first address, then
        // the other six in their original order. The last cycle stops after three copies, giving 7
        // + 17 × 10 + 3 = 180 entries.
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/1bef9a79258cd9d488f7bfa0a02e56b8/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/b4310b899a9aceb138d0a0311b533440/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/a514e06aceea2d248465c95ae6f50519/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/40a5b0d7c876869d12229cf4393a791e/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9416a608e2a155330dadf7f0c42722b5/tenor.gif");
        gifUrls.add("https://media.tenor.com/images/9d12a327b3a9771a393337e74a67e917/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        gifUrls.add("https://media1.tenor.com/images/a963d90fa015e5f765cedd2f044aa4dc/tenor.gif");
        // Returning the field lets onActivityCreated pass it straight to setupAdapter, so the
        // adapter and the field hold the same list.
        return gifUrls;
    }

    /**
     * Builds a GifAdapter from the activity, a Glide request manager obtained for that activity,
     * the given URL list, a null fourth argument and the shared click listener, then installs it
     * on the inherited recyclerView. The untyped ArrayList parameter accepts both the freshly
     * filled list from onActivityCreated and the emptied one from onDestroyView.
     */
    private void setupAdapter(final ArrayList urls) {
        // The adapter field always refers to the most recently built adapter. An earlier one is
        // not released here; only onDestroyView calls clear.
        adapter = new GifAdapter(
                getActivity(),
                Glide.with(getActivity()),
                urls,
                null,
                itemClickListener

        );
        // Setting a new adapter replaces the previous one on the view; recyclerView is inherited
        // and must be non-null when this runs.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs the setup in a fixed order: the client and downloader instances first, then the layout
     * manager, then the list and adapter. getActivity() is attached at this lifecycle point, and
     * the client, the string resources and Glide.with all depend on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class runs first, so whatever it prepares is in place before this method
        // configures the inherited recyclerView.
        super.onActivityCreated(savedInstanceState);

        /**
         * Init aws client
         */
        awsClient = S3Client.getInstance(getActivity(),
                getActivity().getString(R.string.AWS_ACCESS_TOKEN), getActivity().getString(R.string.AWS_SECRET_KEY));
        /**
         * Init gif repository
         */
        gifRepository = GifDownloader.getInstance();

        /**
         * Init grid list
         */
        final GridLayoutManager gm = new GridLayoutManager(getActivity(), 2);
        // Two spans give two columns with vertical scrolling, the GridLayoutManager default, so
        // the 180 URLs fill 90 rows. The layout manager is set here, before setupAdapter attaches
        // the adapter.
        recyclerView.setLayoutManager(gm);


        /**
         * Init gif urls
         */
        if (gifUrls == null) {
            // The list is null on first creation and again after onDestroyView, so each time the
            // view is rebuilt a fresh list is made. loadGifUrls then adds 180 entries, not 360,
            // because the old list was dropped.
            gifUrls = new ArrayList<>();
        }
        // loadGifUrls must run after the null check above, since it appends to gifUrls directly
        // and returns the same object that becomes the adapter's data.
        setupAdapter(loadGifUrls());
    }

    /**
     * Adds nothing to the base view creation; the inherited recyclerView that onActivityCreated
     * configures comes from the superclass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Requires onActivityCreated to have run for this view, since gifUrls and adapter are used
     * without null checks and would throw NullPointerException otherwise. The order matters: the
     * shared list is emptied, the old adapter is cleared, an adapter on the now empty list is
     * installed, and only then are both fields set to null so the next onActivityCreated starts
     * over.
     */
    @Override
    public void onDestroyView() {
        // The base teardown runs first, yet setupAdapter below still uses the inherited
        // recyclerView afterwards.
        super.onDestroyView();
        // Clearing the field's list also empties the list the current adapter was built with,
        // because both refer to the same object.
        gifUrls.clear();
        // GifAdapter.clear is called on the adapter built in onActivityCreated before that adapter
        // is replaced.
        adapter.clear();
        // Installs a new adapter over the now empty list, so recyclerView is left holding an
        // adapter with no items; this also reassigns the adapter field, which is then set to null
        // below.
        setupAdapter(gifUrls);
        // clear
        gifUrls = null;
        // From here until onActivityCreated runs again, both adapter and gifUrls stay null, and
        // any call that uses either of them would fail.
        adapter = null;
    }
}
