/*
 * Shows one page of recent video clips. newInstance records the page position in the fragment
 * arguments, and onCreateView asks the content provider for that position's items, passing the
 * fragment itself as the callback. When success delivers the list, it fills the ListView and opens
 * the video player when a row is tapped.
 */
package com.mirivan.android.thedailyshow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.VideoPlayerActivity;
import com.mirivan.android.thedailyshow.adapter.MostRecentListViewAdapter;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.List;

public class MostRecentItemFragment extends Fragment implements ISuccess<List<Item>> {
  private static final String POSITION = "position";

  public static MostRecentItemFragment newInstance(int num) {
    MostRecentItemFragment f = new MostRecentItemFragment();

    // Supply num input as an argument.
    Bundle args = new Bundle();
    // The position is read back from the arguments in onCreateView, so it is still there when the
    // framework re-creates the fragment.
    args.putInt(POSITION, num);
    f.setArguments(args);

    return f;
  }

  private ListView mListView;
  private List<Item> mList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // no view is created without a parent container
    if (container != null) {
      // The view is inflated without a root; the fragment manager attaches the returned view to
      // the container itself.
      View view = inflater.inflate(R.layout.most_recent_listview, null);
      mListView = (ListView) view.findViewById(R.id.listView);

      // The loading view is handed over with the request. success runs later and relies on
      // mListView being set here, so it assumes this branch ran.
      ContentProvider.get(getActivity()).getMostRecentVideos(view.findViewById(R.id.loading),
          getActivity(), getArguments().getInt(POSITION), this);
      return view;
    }
    // With no container there is no view and no request, so success is never triggered for this
    // instance.
    return null;
  }

  @Override
  public void success(List<Item> list) {
    mList = list;
    mListView.setAdapter(new MostRecentListViewAdapter(getActivity(), mList));
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row index is used as the start position in mList, which is the list from the
        // latest success call.
        VideoPlayerActivity.startVideoPlayer(getActivity(), position, mList,
            "The_Daily_Show_Headlines_App_Android_Recent_Clips_Mobile_App");
      }

    });
  }

}
