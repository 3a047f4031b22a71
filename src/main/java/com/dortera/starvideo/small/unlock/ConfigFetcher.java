/*
 * Background thread, started by UnlockPopup.loadConfig, that downloads the popup config, stores it
 * in the popup's configJson and decides what the popup will show. Results reach the popup as
 * message 2051 on its handler, though the type and ad fields are also written straight into the
 * popup from this thread. The Store source sends the popup's current item at once. Otherwise a
 * daily show limit and an export count gate the choice: a "Lock" entry looks up a package item,
 * and an "Ad" entry fills the ad fields or, when its URL holds an app object, looks up that item.
 * If no step sends 2051, the spinner stays.
 */
package com.dortera.starvideo.small.unlock;

import android.os.Message;

import com.dortera.starvideo.small.mall.MallDatabase;
import com.dortera.starvideo.small.mall.MallListThread;
import com.dortera.starvideo.small.mall.MallLoadListener;
import com.dortera.starvideo.small.mall.MallRepository;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.dortera.starvideo.small.resources.ResourcePaths;
import com.dortera.starvideo.small.download.HttpDownloader;
import com.cydalin.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigFetcher extends Thread {
    final UnlockPopup popup;

    ConfigFetcher(UnlockPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        // The fetch runs on this thread. A null or empty response ends the thread and leaves
        // the spinner showing.
        this.popup.configJson = new HttpDownloader().fetchText("https://store-config.example/download/store/config.json", null);
        if (this.popup.configJson != null && !"".equals(this.popup.configJson)) {
            try {
                // For the Store source the config is only checked for presence; the item set
                // earlier with setItem is the message object, and a null one leaves the popup's
                // item as it was.
                if (this.popup.source.equals(PopupSource.Store)) {
                    Message message = this.popup.handler.obtainMessage(2051);
                    message.obj = this.popup.getItem();
                    this.popup.handler.sendMessage(message);
                } else {
                    int i;
                    JSONObject object = new JSONObject(this.popup.configJson);
                    // Both limits are strings, turned into ints by ResourcePaths.parseVersion.
                    int countPerDay = ResourcePaths.parseVersion(object.getString("CountPerDay"));
                    int timePerDay = ResourcePaths.parseVersion(object.getString("TimePerDay"));
                    i = 0;
                    int showCount = PrefUtils.getInt("show_count",i);
                    String showTime = PrefUtils.getString("show_time", "");
                    String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                    // Passes when the stored show day is not today or show_count is below
                    // CountPerDay; e.g. with CountPerDay 3, a show_count of 3 on the same day
                    // stops here.
                    if (!format.equals(showTime) || showCount < countPerDay) {
                        // export_count must also have reached TimePerDay, e.g. at least 2 when
                        // TimePerDay is 2.
                        if (PrefUtils.getInt("export_count", i) >= timePerDay) {
                            String type = object.getString("Type");
                            // The type is stored before any lookup, since resolveLockItems and the
                            // popup's handler both branch on it.
                            this.popup.type = type;
                            if ("Lock".equals(type)) {
                                JSONObject object3 = object.getJSONObject("Lock");
                                resolveLockItems(object3.getString("Id"), object3.getString("Type"));
                            } else if ("Ad".equals(type)) {
                                JSONObject object2 = object.getJSONObject("Ad");
                                this.popup.adUrl = object2.getString("URL");
                                this.popup.itemIconUrl = object2.getString("Icon");
                                if ("cn-ZH".equals(ResourcePaths.localeTag(this.popup.activity))) {
                                    this.popup.itemTitle = object2.getString("TitleCN");
                                    this.popup.itemDesc = object2.getString("DescCN");
                                } else {
                                    this.popup.itemTitle = object2.getString("TitleEN");
                                    this.popup.itemDesc = object2.getString("DescEN");
                                }
                                // A URL that is itself a JSON object with an "app" key is not
                                // opened: its Id and Type select a package item as for Lock, and
                                // adUrl is cleared. Any other URL sends 2051 with no object, so
                                // the popup shows the fields just set.
                                if (this.popup.adUrl.startsWith("{\"app")) {
                                    JSONObject app = new JSONObject(this.popup.adUrl).getJSONObject("app");
                                    resolveLockItems(app.getString("Id"), app.getString("Type"));
                                    this.popup.adUrl = null;
                                } else {
                                    this.popup.handler.sendEmptyMessage(2051);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Bad JSON or a missing key ends the thread here with nothing sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * For a Lock type, a true isLocked answer ends the lookup. Otherwise, and always for an app
     * ad, the group's packages come from MallRepository or, when that list is empty, from a
     * MallListThread whose failure is ignored.
     */
    private void resolveLockItems(String resourceId, String groupId) {
        boolean isLocked = true;
        if ("Lock".equals(this.popup.type)) {
            isLocked = !MallDatabase.getInstance().isLocked(resourceId, groupId);
        }
        if (isLocked) {
            ArrayList<ResourceInfo> loadPackageList = MallRepository.getInstance().loadPackageList(groupId, true);
            if (loadPackageList.size() > 0) {
                onItemsLoaded(resourceId, loadPackageList, groupId);
            } else {
                // Whatever thread calls this listener, onItemsLoaded only posts a message, so the
                // popup still changes on its handler's thread.
                new MallListThread(groupId, new MallLoadListener() {
                    @Override
                    public void onLoaded(ArrayList<?> arrayList) {
                        ConfigFetcher.this.onItemsLoaded(resourceId, (ArrayList<ResourceInfo>) arrayList, groupId);
                    }

                    @Override
                    public void onFailed() {
                    }
                }).start();
            }
        }
    }

    /**
     * The popup shows the item of the list whose id the config names (2051 with the item).
     */
    final void onItemsLoaded(String filterId, ArrayList<ResourceInfo> resources, String groupId) {
        // Only the first match is sent; with no match nothing is sent and the spinner stays.
        for (ResourceInfo resource : resources) {
            if (filterId.equals(resource.getFileName())) {
                Message message = this.popup.handler.obtainMessage(2051);
                message.obj = resource;
                this.popup.handler.sendMessage(message);
                return;
            }
        }
    }
}
