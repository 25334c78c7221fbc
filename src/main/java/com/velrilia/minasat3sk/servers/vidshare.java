/*
 * Fetches a page with Jsoup, pulls the player's "sources" array out of its script text and turns
 * each source into a map with a "quality" label and a "file" URL. The work runs on a worker thread
 * that getqualities waits for. The list is returned even when scraping fails, in which case it is
 * empty or holds only the sources parsed before the error.
 */
package com.velrilia.minasat3sk.servers;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class vidshare {
    Context context;
    String videoLink, streamLink, msg;

    /**
     * Only stores the URL, and nothing is fetched until getqualities is called.
     */
    public vidshare(String url) {
        this.url = url;
    }

    String url;

    public ArrayList<HashMap<String, String>> getqualities() {
        final ArrayList<HashMap<String, String>> jwplayerData = new ArrayList<>();


        Thread getVidshareData = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Document doc;
                    String sJs;
                    doc = Jsoup.connect(url).get();
                    String html = doc.toString();

                    // The lazy match ends at the first "}]" and leaves it out, so it is appended
                    // to close the last object and the array. Without a match, sJs stays empty,
                    // the JSONArray constructor throws, and the list stays empty.
                    sJs = getBack(html, "sources:((.+?))\\}\\]");
                    if (!sJs.isEmpty()) {
                        sJs = sJs + "}]";
                    }
                    JSONArray c = new JSONArray(sJs);

                    for (int j = 0; j < c.length(); j++) {

                        HashMap<String, String> hm_jwplayer = new HashMap<String, String>();
                        String quality = c.getJSONObject(j).getString("label");

                        // Bare numeric labels gain a "p". The longer labels map to the fixed names
                        // written here, for example "320240" becomes "480p" and "1280720" becomes
                        // "1080p", and any other label is stored unchanged.
                        switch (quality) {
                            case "144":
                                quality = "144p";
                                break;
                            case "240":
                                quality = "240p";
                                break;
                            case "360":
                                quality = "360p";
                                break;
                            case "640":
                                quality = "640p";
                                break;
                            case "320240":
                                quality = "480p";
                                break;
                            case "640480":
                                quality = "720p";
                                break;
                            case "1280720":
                                quality = "1080p";
                                break;
                            case "720":
                            case "480":
                            case "1080":
                                quality = quality + "p";
                                break;

                        }
                        hm_jwplayer.put("quality", quality);
                        hm_jwplayer.put("file", c.getJSONObject(j).getString("file"));
                        jwplayerData.add(hm_jwplayer);

                    }

                    // Runs only after every source has been parsed, since an exception skips
                    // straight to the catch.
                    Log.d("vidshare", sJs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });
        // join makes the caller wait until the thread has finished filling jwplayerData.
        getVidshareData.start();
        try {
            getVidshareData.join();
        } catch (Exception e) {

        }


        return jwplayerData;
    }


    /**
     * Works the same way as the helper in Dailymotion: group 1 of the first match, or "" when
     * nothing matches.
     */
    public static String getBack(String html, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(html);
        if (match != null && match.find()) {
            return match.group(1);
        } else {
            return "";
        }
    }

}
