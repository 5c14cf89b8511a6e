package com.solvilix.juzimapsdk.maps;

/**
 * Callbacks from MapView.onMapEvent, each matching one native event name; every registered
 * listener gets every event.
 */
public interface MapViewListener {

    /**
     * <p>Tells the receiver when the map is clicked.</p>
     *
     * @param id of the clicked objects.
     */
    void click(String id);

    /**
     * <p>Tells the receiver when map objects are clicked.</p>
     *
     * @param ids of the clicked objects.
     */
    void clickObjects(String ids);

    /**
     * 地图载入完毕的回调
     */
    void mapInited();

    /**
     * 动态改变的回调
     */
    void viewChanging();

    /**
     * 地图会变化的回调
     */
    void viewWillChange();

    /**
     * 地图已经变化的回调
     */
    void viewDidChange();
}
