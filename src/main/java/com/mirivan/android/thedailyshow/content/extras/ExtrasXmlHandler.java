/*
 * Builds a list of Extra objects from parser callbacks: startTag opens a new Extra at each extra
 * element and flags when an image element begins, and endTag fills the open Extra from the text of
 * each closing child tag. The extra's own closing tag decides whether the entry is kept. Image
 * child values are buffered in fields and applied only when the image element closes. When an
 * extra's link text is the word videos, its link URL is fetched and parsed on the spot with
 * MostXmlHandler, and the videos are saved through ContentProvider before the extra is kept.
 */
package com.mirivan.android.thedailyshow.content.extras;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import com.mirivan.android.common.ContextHolder;
import com.mirivan.android.common.http.HttpClient;
import com.mirivan.android.common.http.exception.InternetConnectionException;
import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.util.ImageLoader;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.extras.bo.Extra;
import com.mirivan.android.thedailyshow.content.mostvideos.MostXmlHandler;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Channel;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.db.ExtrasManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtrasXmlHandler implements IXmlHandler {
    /**
     * Created lazily at the first closing extra tag, so it stays null when the document has no
     * extra element, and it is an empty list when every extra was dropped.
     */
    private List<Extra> mList;
    private static final String TAG_EXTRA = "extra";
    private static final String TAG_TEXT = "text";
    private static final String TAG_TEXT_2 = "text_2";
    private static final String TAG_LINK_URL = "link_url";
    private static final String TAG_LINK_TEXT = "link_text";
    private static final String TAG_SPONSORED = "sponsored";
    private static final String TAG_URL = "url";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_HEIGHT = "height";
    private static final String TAG_WIDTH = "width";
    private boolean isImageStarted = false;
    /**
     * Set by startTag and cleared at each closing extra tag; while it is null every child tag is
     * ignored, so elements outside an extra have no effect.
     */
    private Extra mCurrentExtra;
    private String mCurrentImageUrl;
    private Integer mImageHeight;
    private Integer mImageWidth;
    @Override
    public void startDocument() {
        
    }

    @Override
    public void startTag(String tag, XmlPullParser parser) {
        if(tag.equalsIgnoreCase(TAG_EXTRA)) {
            mCurrentExtra = new Extra();
        } else if(mCurrentExtra != null) {
            if(tag.equalsIgnoreCase(TAG_IMAGE)) {
                isImageStarted = true;
            }
        }
    }

    @Override
    public void endTag(String tag, String text) {
        if(tag.equalsIgnoreCase(TAG_EXTRA)) {
            if(mList == null) {
                mList = new ArrayList<Extra>();
            }
            // Kept only if both the text and the link URL came through non-empty. By now every
            // child tag has closed, so isVideos can already see the link text.
            if(mCurrentExtra != null && !StringUtil.isEmpty(mCurrentExtra.getText()) && !StringUtil.isEmpty(mCurrentExtra.getLinkUrl())) {
                boolean isNotValid = false;
                if(mCurrentExtra.isVideos()) {
                    try {
                        MostXmlHandler handler = new MostXmlHandler(MostXmlHandler.POPULAR_EXTRAS_TAG_MEDIA_ORIGINAL_AIR_DATE);
                        // A blocking network load and a nested parse run inside this callback, so
                        // parsing of the extras waits for each videos list to download.
                        HttpClient.getInstance().loadXml(mCurrentExtra.getLinkUrl(), handler);
                        List<Item> listItem = ((Channel) handler.getResult()).getListItem();
                        ContentProvider.get(ContextHolder.getInstance().getContext()).saveExtraVideos(mCurrentExtra.getLinkUrl(), listItem);
                        mCurrentExtra.setListVideos(listItem);
                    } catch (XmlPullParserException | IOException e) {
                        isNotValid = true;
                    } catch (InternetConnectionException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        isNotValid = true;
                    } 
                }
                if (!isNotValid) {
                    ExtrasManager.getInstance().setNew(mCurrentExtra);
                    mList.add(mCurrentExtra);
                }
            }
            mCurrentExtra = null;
        } else if(mCurrentExtra != null) {
            if(tag.equalsIgnoreCase(TAG_TEXT)) {
                mCurrentExtra.setText(Html.fromHtml(text));
            } else if(tag.equalsIgnoreCase(TAG_TEXT_2)) {
                mCurrentExtra.setText2(Html.fromHtml(text));
            } else if(tag.equalsIgnoreCase(TAG_LINK_URL)) {
                mCurrentExtra.setLinkUrl(text);
            } else if(tag.equalsIgnoreCase(TAG_LINK_TEXT)) {
                // Images embedded in the link text are fetched synchronously by the ImageGetter
                // while the HTML is converted.
                Spanned spanned = Html.fromHtml(text, new Html.ImageGetter() {
                    
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = new BitmapDrawable(ImageLoader.loadFromUrl(source));
                        // An image span draws nothing until its drawable has bounds.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null);
                mCurrentExtra.setLinkText(spanned);
            } else if(tag.equalsIgnoreCase(TAG_SPONSORED)) {
                // Boolean.valueOf gives true only for the text true in any letter case; anything
                // else, including null, gives false.
                mCurrentExtra.setSponsored(Boolean.valueOf(text));
            } else if(tag.equalsIgnoreCase(TAG_IMAGE)) {
                isImageStarted = false;
                // Width must parse too, though only the height picks the slot. Each slot keeps the
                // first matching image, so two images of height 150 leave the first one as the
                // thumbnail, and heights other than 150, 240 or 60 are ignored.
                if(!StringUtil.isEmpty(mCurrentImageUrl) && mImageHeight != null && mImageWidth != null) {
                    // The image's role is picked by its height
                    if(mImageHeight.equals(150) && mCurrentExtra.getThumbnailUrl() == null) {
                        mCurrentExtra.setThumbnailUrl(mCurrentImageUrl);
                        
                    } else if(mImageHeight.equals(240) && mCurrentExtra.getHeaderSponsor() == null) {
                        mCurrentExtra.setHeaderSponsor(mCurrentImageUrl);
                    }  else if(mImageHeight.equals(60) && mCurrentExtra.getSponsorLogo() == null) {
                        mCurrentExtra.setSponsorLogo(mCurrentImageUrl);
                    }
                }
                // Cleared so that values from one image never carry over into the next.
                mCurrentImageUrl = null;
                mImageHeight = null;
                mImageWidth = null;
            } else if(isImageStarted) {
                // The url, height and width tags count only between an image's start and end tags.
                if(tag.equalsIgnoreCase(TAG_URL)) {
                    mCurrentImageUrl = text;
                } else if(tag.equalsIgnoreCase(TAG_HEIGHT)) {
                    try {
                        // A non-numeric value leaves the height null, which makes the whole image
                        // ignored at its closing tag.
                        mImageHeight = Integer.valueOf(text);
                    } catch (Exception e) {
                        mImageHeight = null;
                    }
                } else if(tag.equalsIgnoreCase(TAG_WIDTH)) {
                    try {
                        mImageWidth = Integer.valueOf(text);
                    } catch (Exception e) {
                        mImageWidth = null;
                    }
                }
            }
        }
        
    }

    @Override
    public Object getResult() {
        return mList;
    }

}
