package com.mirivan.android.thedailyshow.util;

import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.List;

public class VideoItemUtils {

  /**
   * Returns the GUIDs from currentPosition to the end of the list, in order. currentPosition must be
   * between 0 and size, or the array size or the get call throws.
   */
  public static String[] getVideosGuids(int currentPosition, List<Item> list) {
    String[] playlistGuids = new String[list.size() - currentPosition];
    // Collect the guids of the current video and all videos after it.
    int playlistIndex = 0;
    for (int i = currentPosition; i < list.size(); i++) {
      playlistGuids[playlistIndex] = list.get(i).getGuid();
      playlistIndex++;
    }
    return playlistGuids;
  }

}
