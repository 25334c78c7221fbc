/*
 * Scrapes a Dailymotion video page with Jsoup and turns it into a list of single-entry maps. The
 * first map holds the og:image thumbnail under "img", and each later one maps a resolution label
 * to an MP4 URL. getAllQualities and the URL form of getSpecificQuality fetch that list on a
 * worker thread and wait for it. The other helpers read the list to list the resolutions, pick one
 * by name, or choose one from connection speed, and the worker threads hand their results back
 * through the newUrl and mArrayList fields.
 */
package com.velrilia.minasat3sk.servers;

import android.content.Context;

import com.velrilia.minasat3sk.other.Connectivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Dailymotion {

    Context context;
    String video = "";
    String imagina = "";
    String desc = "";
    String videoArray = "";

    public static String
            QUALITY_144 = "144",
            QUALITY_240 = "240",
            QUALITY_480 = "480",
            QUALITY_720 = "720",
            QUALITY_1080 = "1080";

    /**
     * Strips every "p" from the entries it checks, writing the result back into the caller's
     * array, and stops at the first entry equal to wantedValue. Entries after a match are left as
     * they were.
     */
    protected boolean isQualityExist(String[] arrayValues, String wantedValue) {
        boolean exist = false;
        for (int i = 0; i < arrayValues.length; i++) {
            arrayValues[i] = arrayValues[i].replace("p", "");
            if (arrayValues[i].equals(wantedValue)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Returns the index of the first entry that equals wantedValue once its "p" is removed, or 1
     * when none does. Like isQualityExist, it rewrites the array in place.
     */
    public int getPositionOfQuality(String[] arrayValues, String wantedValue) {
        int position = 1;
        for (int i = 0; i < arrayValues.length; i++) {
            arrayValues[i] = arrayValues[i].replace("p", "");
            if (arrayValues[i].equals(wantedValue)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * On a fast connection the best of 720, 480, 240 and 144 that is present is picked; otherwise
     * 720 is left out of the search. If none is present, 240 is returned, and 1080 is never
     * chosen. Example: {"144p","480p","720p"} yields "720" when fast and "480" when not.
     */
    public String getAutoQuality(String[] arrayValues, Context context) {
        String d = QUALITY_240;
        String[] q = {QUALITY_720, QUALITY_480, QUALITY_240, QUALITY_144};
        String[] q2 = {QUALITY_480, QUALITY_240, QUALITY_144};
        if (Connectivity.isConnectedFast(context)) {
            for (int i = 0; i < q.length; i++) {
                if (isQualityExist(arrayValues, q[i])) {
                    d = q[i];
                    break;
                }
            }
        } else {
            for (int i = 0; i < q2.length; i++) {
                if (isQualityExist(arrayValues, q2[i])) {
                    d = q2[i];
                    break;
                }
            }
        }
        return d;
    }

    String newUrl = "";

    /**
     * The worker thread fetches and scans the page while join makes this call wait, so newUrl is
     * set before it is read. If join is interrupted, whatever newUrl held before is returned.
     */
    public String getSpecificQuality(String url, final String quality) {
        Thread getDailymotionData = new Thread(new Runnable() {
            @Override
            public void run() {
                newUrl = getSpecificQuality(getDailymotionData(url), quality);
            }
        });
        getDailymotionData.start();
        try {
            getDailymotionData.join();
        } catch (Exception e) {

        }
        return newUrl;
    }

    ArrayList<HashMap<String, String>> mArrayList = new ArrayList<>();

    /**
     * Blocks the caller until the worker thread has stored the scraped list in mArrayList, then
     * returns that field.
     */
    public ArrayList<HashMap<String, String>> getAllQualities(String url) {
        Thread getDailymotionData = new Thread(new Runnable() {
            @Override
            public void run() {
                mArrayList = getDailymotionData(url);
            }
        });
        getDailymotionData.start();
        try {
            getDailymotionData.join();
        } catch (Exception e) {

        }
        return mArrayList;
    }


    /**
     * Walks the maps in list order and returns the URL of the first one keyed by quality, or "" if
     * none is. Keys are bare numbers such as "480", so a "480p" argument finds nothing.
     */
    public String getSpecificQuality(ArrayList<HashMap<String, String>> dailymotionData, String quality) {
        String mp4Url = "";
        for (int i = 0; i < dailymotionData.size(); i++) {
            try {
                HashMap<String, String> hashMap = dailymotionData.get(i);
                for (String key : hashMap.keySet()) {
                    if (key.equals(quality)) {
                        mp4Url = hashMap.get(quality);
                    }
                }
                if (!mp4Url.equals("")) {
                    break;
                }
            } catch (Exception e) {

            }
        }
        return mp4Url;
    }

    /**
     * Starts at index 1 because index 0 holds the "img" map, whose key is not a number. Keys are
     * parsed as integers and sorted, and Arrays.toString is then split on the brackets and on ",
     * ". Example: keys 720 and 240 give "[240, 720]", then "240, 720", then {"240", "720"}. A
     * resolution with several MP4 entries appears more than once.
     */
    public String[] getAvailableQualities(ArrayList<HashMap<String, String>> dailymotionData) {
        ArrayList<String> qualities = new ArrayList<String>();

        for (int i = 1; i < dailymotionData.size(); i++) {
            HashMap<String, String> hashMap = dailymotionData.get(i);
            for (String key : hashMap.keySet()) {
                qualities.add(key);
            }
        }
        int[] array = new int[qualities.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = Integer.parseInt(qualities.get(i));
        }
        Arrays.sort(array);
        return Arrays.toString(array).split("[\\[\\]]")[1].split(", ");
    }

    /**
     * Appends "p" to each label, so {"240","720"} becomes {"240p","720p"} in a new array.
     */
    public String[] getAvailableQualities_p(String[] a) {
        String[] a_plus = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            a_plus[i] = a[i] + "p";
        }
        return a_plus;
    }

    /**
     * Returns the first non-empty "img" value in list order, which getDailymotionData places at
     * index 0, or "" if the list has none.
     */
    public String getVideoThumbnail(ArrayList<HashMap<String, String>> dailymotionData) {
        String img = "";
        try {
            for (int i = 0; i < dailymotionData.size(); i++) {
                try {
                    HashMap<String, String> hashMap = dailymotionData.get(i);
                    for (String key : hashMap.keySet()) {
                        if (key.equals("img")) {
                            img = hashMap.get("img");
                        }
                    }
                    if (!img.equals("")) {
                        break;
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }

        return img;
    }


    /**
     * Any "/embed" segment is removed from the URL before the page is fetched.
     */
    ArrayList<HashMap<String, String>> getDailymotionData(String url) {
        ArrayList<HashMap<String, String>> dailymotionData = new ArrayList<HashMap<String, String>>();
        Document doc;
        String sJs;
        url = url.replace("/embed", "");
        try {
            doc = Jsoup.connect(url).get();
            String html = doc.toString();
            // The thumbnail map is added before the qualities are parsed, so it stays at index 0
            // even when the JSON step fails.
            String imagina = getBack(html, "property=\"og:image\" content=\"([^\"]+)\"");
            HashMap<String, String> mp4ResUrl = new HashMap<String, String>();
            mp4ResUrl.put("img", imagina);
            dailymotionData.add(mp4ResUrl);
            // The lazy match stops at the first "}]}" and leaves it out, so it is added back to
            // close the object. Example: "qualities":{"240":[{"type":"video/mp4","url":"u"}]}
            // yields {"240":[{"type":"video/mp4","url":"u"}]}. Without a match, sJs stays empty,
            // the JSONObject constructor throws, and the catch leaves only the thumbnail map.
            sJs = getBack(html, "\"qualities\":((.+?))\\}\\]\\}");
            if (!sJs.isEmpty()) {
                sJs = sJs + "}]}";
            }
            JSONObject jsonObjects = new JSONObject(sJs);
            for (int i = 0; i < jsonObjects.names().length(); i++) {
                String resolution = jsonObjects.names().get(i).toString();
                JSONArray c = jsonObjects.getJSONArray(resolution);
                for (int j = 0; j < c.length(); j++) {
                    // Only entries whose type contains "mp4" are kept, and each becomes its own
                    // map, so one resolution can appear several times.
                    if (jsonObjects.getJSONArray(resolution).getJSONObject(j).getString("type").contains("mp4")) {
                        HashMap<String, String> mp4ResUrl1 = new HashMap<String, String>();
                        String mp4Url = jsonObjects.getJSONArray(resolution).getJSONObject(j).getString("url");
                        // A resolution name outside these cases still adds a map, but an empty
                        // one.
                        switch (resolution) {
                            case "144":
                                mp4ResUrl1.put("144", mp4Url);
                                break;
                            case "240":
                                mp4ResUrl1.put("240", mp4Url);
                                break;
                            case "380":
                                mp4ResUrl1.put("380", mp4Url);
                                break;
                            case "480":
                                mp4ResUrl1.put("480", mp4Url);
                                break;
                            case "720":
                                mp4ResUrl1.put("720", mp4Url);
                                break;
                            case "1080":
                                mp4ResUrl1.put("1080", mp4Url);
                                break;
                        }
                        dailymotionData.add(mp4ResUrl1);
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dailymotionData;
    }

    /**
     * Fetches the page just for its og:image, and any failure returns "".
     */
    String getDailymotionImage(String url) {
        Document doc;
        String thumbnail = "";
        url = url.replace("/embed", "");
        try {
            doc = Jsoup.connect(url).get();
            thumbnail = getBack(doc.toString(), "property=\"og:image\" content=\"([^\"]+)\"");
        } catch (Exception e) {

        }
        return thumbnail;
    }


    /**
     * Returns capture group 1 of the first match, or "" when the pattern does not match. Each
     * pattern passed in this class wraps the wanted text in group 1.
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
