/*
 * Lazily created singleton that reads region records from RegionDbManager on a new thread and
 * reports to one registered Handler through message codes. loadRegions builds a three-level tree
 * of all regions and posts 44000 at the start, 44001 with the result and 44002 when there is no
 * store. loadChildRegions fetches one level together with each entry's direct children and posts
 * 44003, 44004 or 44005 in the same way. Names are sorted with a locale Collator. setResultHandler
 * must be called before a load or its messages are dropped. releaseInstance discards the singleton
 * and its store.
 */
package com.quavafen.mine.order.region;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavafen.mine.order.data.OrderRegionInfo;
import com.quavafen.mine.order.data.RegionDbManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class OrderChooseRegionController {
	
	private static OrderChooseRegionController instance = null;
	
	private Context context;
	
	private Handler resultHandler;
	
	
	private RegionDbManager regionStore;
	
	private final boolean enabled = false;
	private final String tag = "OrderChooseRegionControler";
	
	private OrderChooseRegionController(Context context){
		this.context = context;
		regionStore =RegionDbManager.getInstance(context);
	}
	
	/**
	 * Being synchronized, concurrent first calls create a single instance. Once the instance
	 * exists, the context passed to later calls is ignored.
	 */
	public static synchronized OrderChooseRegionController getInstance(Context context){
		if(instance == null){
			instance = new OrderChooseRegionController(context);
		}
		return instance;
	}
	
	public void loadRegions(){
		
		// The start message is sent on the caller's thread before the worker thread begins.
		postEmptyMessage(44000);
		
		if(regionStore != null){
			new Thread(){

				@Override
				public void run() {
					if(regionStore != null){
						Comparator<OrderRegionInfo> comparator = new Comparator<OrderRegionInfo>(){

							@Override
							public int compare(OrderRegionInfo lhs,
									OrderRegionInfo rhs) {
								return compareRegions(lhs, rhs) ;
							}
							
							public int compareRegions(OrderRegionInfo lhs,
									OrderRegionInfo rhs) {
								// Collator.getInstance follows the default locale's ordering rules
								// rather than raw character codes.
								return Collator.getInstance().compare(lhs.getName(), rhs.getName());
							}
						};
						
						ArrayList<OrderRegionInfo> allRegions = regionStore.getAllRegions();
						HashMap<Long, OrderRegionInfo> level1Regions = new HashMap<Long, OrderRegionInfo>();
						HashMap<Long, OrderRegionInfo> level2Regions = new HashMap<Long, OrderRegionInfo>();
						HashMap<Long, ArrayList<OrderRegionInfo>> level3Regions = new HashMap<Long
								, ArrayList<OrderRegionInfo>>();
						// Level-1 and level-2 regions are keyed by their own id, and level-3
						// regions are grouped by parent id. Other levels and null entries are
						// skipped, and a repeated id replaces the earlier entry.
						for(OrderRegionInfo info : allRegions){
							if(info != null){
								switch(info.getLevel()){
								case 1:
									level1Regions.put(info.getId(), info);
									break;
					
								case 2:
									level2Regions.put(info.getId(), info);
									break;
					
								case 3:
									ArrayList<OrderRegionInfo> areas = level3Regions.get(info.getParentId());
									if(areas == null){
										areas = new ArrayList<OrderRegionInfo>();
										level3Regions.put(info.getParentId(), areas);
									}
									areas.add(info);
									break;
								}
							}
						}
						
						// The key here is the level-2 region's own id. Its sorted level-3 list
						// becomes its children, and it is then attached to its level-1 parent; if
						// that parent is absent, it does not appear in the result.
						for(Long parentId : level2Regions.keySet()){
							OrderRegionInfo info = level2Regions.get(parentId);
							if(info != null){
								ArrayList<OrderRegionInfo> children = level3Regions.get(parentId);
								if(children != null){
									Collections.sort(children, comparator);
									info.setChildren(children);
								}
								OrderRegionInfo parent = level1Regions.get(info.getParentId());
								if(parent != null){
									parent.addChild(info);
								}
							}
						}
						
						// Only level-1 regions are returned. The final sort makes the order
						// independent of HashMap iteration.
						ArrayList<OrderRegionInfo> retList = new ArrayList<OrderRegionInfo>();						
						for(Long parentId : level1Regions.keySet()){
							OrderRegionInfo info = level1Regions.get(parentId);
							if(info != null){
								ArrayList<OrderRegionInfo> subRegions = info.getChildren();
								if(subRegions != null){
									Collections.sort(subRegions, comparator);
								}	
								retList.add(info);
							}
						}
						Collections.sort(retList, comparator);
						
						Message msg = new Message();
						msg.what = 44001;
						msg.obj = retList;
						// The message is sent from the worker thread and delivered on the
						// handler's own thread.
						sendMessage(msg);
					}else{
						postEmptyMessage(44002);
					}
				}
				
			}.start();
		}else{
			postEmptyMessage(44002);
		}
	}
	
	public void loadChildRegions(final long parentId, final int level){
		postEmptyMessage(44003);
		if(regionStore != null){
			new Thread(){

				@Override
				public void run() {
					if(regionStore != null){
						Comparator<OrderRegionInfo> comparator = new Comparator<OrderRegionInfo>(){

							@Override
							public int compare(OrderRegionInfo lhs,
									OrderRegionInfo rhs) {
								return compareRegions(lhs, rhs);
							}
							public int compareRegions(OrderRegionInfo lhs,
									OrderRegionInfo rhs) {
								return Collator.getInstance().compare(lhs.getName(), rhs.getName());
							}
						};
						// Each region returned also gets its direct children at the next level,
						// which lets the picker tell branches from leaves. For example, parentId 0
						// and level 1 returns the top regions, each with its level-2 children.
						ArrayList<OrderRegionInfo> parentRegions = regionStore.getChildRegions(parentId, level);
						Collections.sort(parentRegions, comparator);
						if(parentRegions != null){
							for(OrderRegionInfo parentRegion : parentRegions){
								if(parentRegion != null){
									parentRegion.setChildren(regionStore.getChildRegions(parentRegion.getId(), 
											parentRegion.getLevel() + 1));
								}
							}
						}
						
						Message msg = new Message();
						msg.what = 44004;
						msg.obj = parentRegions;
						sendMessage(msg);
					}else{
						postEmptyMessage(44005);
					}
				}
				
			}.start();
		}else{
			postEmptyMessage(44005);
		}
	}
	
	/**
	 * Only one handler receives messages; a new call replaces the previous one.
	 */
	public void setResultHandler(Handler resultHandler){
		this.resultHandler = resultHandler;
	}
	
	/**
	 * Without a handler the message is silently dropped.
	 */
	private void postEmptyMessage(int what){
		if(resultHandler != null){
			resultHandler.sendEmptyMessage(what);
		}
	}
	
	private void sendMessage(Message msg){
		if(resultHandler != null){
			resultHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Clears the handler and store and releases the RegionDbManager singleton. Later loads then
	 * post nothing and start no thread.
	 */
	public void release(){
		resultHandler = null;
		regionStore = null;
		RegionDbManager.releaseInstance();
		context = null;
	}
	
	public static synchronized void releaseInstance(){
		if(instance != null){
			instance.release();
			instance = null;
		}
	}

}
