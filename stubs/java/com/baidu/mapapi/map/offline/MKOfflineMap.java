// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MKOfflineMap.
// No package is ever downloaded: the city catalogue is what a test hands in
// (setOfflineCityList), start/pause/remove change the kept download records, and every change is
// reported to the listeners of all initialised instances through the main Looper as
// (TYPE_DOWNLOAD_UPDATE, cityID). Progress only moves when a test calls setDownloadProgress.
// The state is shared by all instances, like the engine's on-disk state.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private static final ArrayList<MKOLSearchRecord> CITY_LIST = new ArrayList<MKOLSearchRecord>();
    private static final ArrayList<MKOLUpdateElement> UPDATES = new ArrayList<MKOLUpdateElement>();
    private static final List<MKOfflineMap> INSTANCES = new ArrayList<MKOfflineMap>();

    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        synchronized (MKOfflineMap.class) {
            this.listener = listener;
            if (!INSTANCES.contains(this)) {
                INSTANCES.add(this);
            }
        }
        return true;
    }

    public void destroy() {
        synchronized (MKOfflineMap.class) {
            INSTANCES.remove(this);
            listener = null;
        }
    }

    /** A fresh copy of the catalogue (empty when no test has handed one in). */
    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        synchronized (MKOfflineMap.class) {
            return new ArrayList<MKOLSearchRecord>(CITY_LIST);
        }
    }

    /** Snapshots of the download records, or null when there are none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (MKOfflineMap.class) {
            if (UPDATES.isEmpty()) {
                return null;
            }
            ArrayList<MKOLUpdateElement> copies = new ArrayList<MKOLUpdateElement>();
            for (MKOLUpdateElement element : UPDATES) {
                copies.add(element.copy());
            }
            return copies;
        }
    }

    public boolean start(int cityID) {
        synchronized (MKOfflineMap.class) {
            MKOLUpdateElement element = findElement(cityID);
            if (element == null) {
                MKOLSearchRecord record = findRecord(CITY_LIST, cityID);
                if (record == null || record.childCities != null) {
                    return false;
                }
                element = new MKOLUpdateElement();
                element.cityID = cityID;
                element.cityName = record.cityName;
                element.serversize = record.size;
                UPDATES.add(element);
            } else if (element.status == MKOLUpdateElement.FINISHED) {
                return false;
            }
            element.status = MKOLUpdateElement.DOWNLOADING;
        }
        notifyChange(cityID);
        return true;
    }

    public boolean pause(int cityID) {
        synchronized (MKOfflineMap.class) {
            MKOLUpdateElement element = findElement(cityID);
            if (element == null || (element.status != MKOLUpdateElement.DOWNLOADING
                    && element.status != MKOLUpdateElement.WAITING)) {
                return false;
            }
            element.status = MKOLUpdateElement.SUSPENDED;
        }
        notifyChange(cityID);
        return true;
    }

    public boolean remove(int cityID) {
        synchronized (MKOfflineMap.class) {
            MKOLUpdateElement element = findElement(cityID);
            if (element == null) {
                return false;
            }
            UPDATES.remove(element);
        }
        notifyChange(cityID);
        return true;
    }

    /** Test hook: the city catalogue (records may carry childCities). */
    public static void setOfflineCityList(List<MKOLSearchRecord> cities) {
        synchronized (MKOfflineMap.class) {
            CITY_LIST.clear();
            if (cities != null) {
                CITY_LIST.addAll(cities);
            }
        }
    }

    /** Test hook: download records already on the device (e.g. a finished city with update = true). */
    public static void setUpdateInfo(List<MKOLUpdateElement> elements) {
        synchronized (MKOfflineMap.class) {
            UPDATES.clear();
            if (elements != null) {
                for (MKOLUpdateElement element : elements) {
                    UPDATES.add(element.copy());
                }
            }
        }
    }

    /** Test hook: moves a started download to ratio percent (100 finishes it) and notifies the listeners. */
    public static void setDownloadProgress(int cityID, int ratio) {
        synchronized (MKOfflineMap.class) {
            MKOLUpdateElement element = findElement(cityID);
            if (element == null) {
                return;
            }
            element.ratio = Math.max(0, Math.min(100, ratio));
            if (element.ratio == 100) {
                element.status = MKOLUpdateElement.FINISHED;
                element.update = false;
            }
        }
        notifyChange(cityID);
    }

    /** Test hook: forgets the catalogue and all download records. */
    public static void reset() {
        synchronized (MKOfflineMap.class) {
            CITY_LIST.clear();
            UPDATES.clear();
        }
    }

    private static MKOLUpdateElement findElement(int cityID) {
        for (MKOLUpdateElement element : UPDATES) {
            if (element.cityID == cityID) {
                return element;
            }
        }
        return null;
    }

    private static MKOLSearchRecord findRecord(List<MKOLSearchRecord> records, int cityID) {
        if (records == null) {
            return null;
        }
        for (MKOLSearchRecord record : records) {
            if (record.cityID == cityID) {
                return record;
            }
            MKOLSearchRecord child = findRecord(record.childCities, cityID);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void notifyChange(final int cityID) {
        final List<MKOfflineMap> targets;
        synchronized (MKOfflineMap.class) {
            targets = new ArrayList<MKOfflineMap>(INSTANCES);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                for (MKOfflineMap map : targets) {
                    MKOfflineMapListener listener = map.listener;
                    if (listener != null) {
                        listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
                    }
                }
            }
        });
    }
}
