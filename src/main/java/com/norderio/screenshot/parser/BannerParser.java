/*
 * Turns a JSON response into Banner objects, keeping only entries whose show flag is true and
 * attaching a download task to each type-1 entry.
 */
package com.norderio.screenshot.parser;

import com.norderio.screenshot.model.Banner;
import com.norderio.screenshot.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerParser {
    /**
     * parse banners
     * 
     * @param jsonObjectRoot the response holding the banners
     * @return the banners marked to be shown; empty on a non-zero status code or a parse error
     */
    public static List<Banner> parseBanners(JSONObject jsonObjectRoot) {
        List<Banner> bannerList = new ArrayList<Banner>();
        try {
            // A missing key or a value of the wrong type throws here or in the loop, and the catch
            // below ends parsing.
            if (jsonObjectRoot.getInt("statuscode") == 0) {
                JSONArray banners = jsonObjectRoot.getJSONArray("banners");
                int size = banners.length();
                // parse banner
                for (int i = 0; i < size; i++) {
                    JSONObject objBanner = banners.getJSONObject(i);
                    if (objBanner.getBoolean("show")) {
                        Banner banner = new Banner();
                        banner.setImageUrl(objBanner.getString("image_url"));
                        banner.setLinkUrl(objBanner.getString("link_url"));
                        banner.setType(objBanner.getInt("type"));
                        
                        // A type-1 entry must hold an app object with docid, sname, packagename,
                        // description, icon and downloadurl as strings; if any is missing, the
                        // entry is not added.
                        if (1 == banner.getType()) {
                            JSONObject objApp = objBanner.getJSONObject("app");
                            String docid = objApp.getString("docid");
                            String sname = objApp.getString("sname");
                            String packageName = objApp.getString("packagename");
                            String description = objApp.getString("description");
                            String icon = objApp.getString("icon");
                            DownloadTask task = new DownloadTask(docid, sname, packageName, description, icon);
                            task.setUrl(objApp.getString("downloadurl"));
                            // The URL is set before the state is advanced, and the task is
                            // attached only after both steps.
                            task.advanceState();
                            banner.setApp(task);
                        }
                        
                        bannerList.add(banner);
                    }
                }
            }
        } catch (Exception e) {
        }
        return bannerList;
    }
}
