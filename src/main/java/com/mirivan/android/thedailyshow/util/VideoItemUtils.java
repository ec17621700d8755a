package com.mirivan.android.thedailyshow.util;

import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.List;

public class VideoItemUtils {

  /**
   * Returns the GUIDs from currentPostion to the end of the list, in order. currentPostion must be
   * between 0 and size, or the array size or the get call throws.
   */
  public static String[] getVideosGuids(int currentPostion, List<Item> mList) {
    String[] playlistGuids = new String[mList.size() - currentPostion];
    // Collect the guids of the current video and all videos after it.
    int playlistIndex = 0;
    for (int i = currentPostion; i < mList.size(); i++) {
      playlistGuids[playlistIndex] = mList.get(i).getGuid();
      playlistIndex++;
    }
    return playlistGuids;
  }

}
