/*
 * Lists the most popular videos, loading them through ContentProvider with a loading view and
 * receiving the list in success. Tapping an entry logs an analytics event with its title and
 * position, then starts the video player with that position and the whole list. onVisible retries
 * the load only while no result has arrived and the view exists.
 */
package com.mirivan.android.thedailyshow.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.thedailyshow.CoreApplication;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.VideoPlayerActivity;
import com.mirivan.android.thedailyshow.adapter.VideosAdapter;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MostPopularFragment extends Fragment implements
        ISuccess<List<Item>> {

    private View mView;
    private ListView mListView;
    private List<Item> mList;
    /**
     * Set by the first success so that onVisible doesn't request the feed again.
     */
    private boolean isLoad = false;
    
    String EVENT_MOST_POPULAR_CLICKED = "Most Popular Clicked";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.most_popular_listview, null);

        mListView = (ListView) mView.findViewById(R.id.listView);

        ContentProvider.get(getActivity()).getMostPopularFeed(
                mView.findViewById(R.id.loading), getActivity(),
                this);

        return mView;
    }

    /**
     * Opens the application's Localytics session before tagging, then records the clicked title
     * and its zero-based list position.
     */
    public void tagMostPopularClickedEvent(String episodeTitle,int position) {
        ((CoreApplication) getActivity().getApplication()).getLocalyticsSession().open();
        
        Map<String, String> values = new HashMap<String, String>();
        values.put("MOST POPULAR TITLE", episodeTitle);
        values.put("MOST POPULAR POSITION", String.valueOf(position));
        
        ((CoreApplication) getActivity().getApplication()).getLocalyticsSession().tagEvent(EVENT_MOST_POPULAR_CLICKED, values);
    }
    
    @Override
    public void success(final List<Item> list) {
        // The list is stored and marked as loaded even when the fragment is detached or has no
        // view yet; the adapter is only attached when both are present.
        isLoad = true;
        mList = list;

        if (isAdded() && mListView != null) {
            mListView.setAdapter(new VideosAdapter(getActivity(), mList));
            
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.v("TEST!", "TEST!");
                    tagMostPopularClickedEvent(list.get(position).getTitle(),position);
                    // The player receives the whole list together with the tapped position and a
                    // fixed source string.
                    VideoPlayerActivity.startVideoPlayer(getActivity(),
                                                         position, mList, "The_Daily_Show_Headlines_App_Android_Popular_Clips_Mobile_App");
                }
            });
            
        }

    }

    /**
     * Requests the feed again only if no result has come in yet and onCreateView has built the
     * view, reusing that view's loading indicator.
     */
    public void onVisible(Activity context) {
        if (!isLoad && mView != null) {
            ContentProvider.get(context).getMostPopularFeed(
                    mView.findViewById(R.id.loading), context, this);
        }
    }
}
