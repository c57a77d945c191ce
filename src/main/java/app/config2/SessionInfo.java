/*
 * Keeps one SessionData object in memory and mirrors it to preferences under a single fixed key.
 * Every getter goes through loadCache, which reads the stored object once and then reuses it.
 * Every setter changes the cached object and immediately saves the whole object, so fields set
 * earlier are kept. The target id read here decides which AdEntry and Setting records count as
 * enabled or active.
 */
package app.config2;

import app.openconnect.AppContext;
import app.util.DeviceInfo;
import app.util.PrefsHelper;

public class SessionInfo {
	static class SessionData {
		// Stored under these field names: retries holds the target id, timestamp the bytes used,
		// mode the chosen server's id.
		String token;
		String userId;
		String deviceId;
		String channel;
		String version;
		String country = "us";
		long timestamp = 0;
		int retries = -1;
		int mode = 0;
		
		public SessionData() {
			mode = 0;
			retries = -1;
			timestamp = 0;
		}
	}
	
	private static SessionData cache;
	private static PrefsHelper store;
	private static String storeKey = "APUSR99@";

	public static long getTimestamp() {
		return loadCache().timestamp;
	}

    public static String getCountry() {
        return loadCache().country;
    }

	public static int getTargetId() {
		return loadCache().retries;
	}
	
	private static PrefsHelper getStore() {
		if (store == null) {
			store = new PrefsHelper(AppContext.getContext());
		}
		return store;
	}
	
    public static String getUserId() {
    	return loadCache().userId;
    }
    
    public static String getDeviceId() {
    	return loadCache().deviceId;
    }
    
    public static int getServerId() {
    	return loadCache().mode;
    }

	private static SessionData loadCache() {
		if (cache == null) {
			try {
				cache = (SessionData)getStore().getObject(storeKey, SessionData.class);
			} catch (NullPointerException e) {
				cache = new SessionData();
			}
		}
		return cache;
	}

    public static void initDefaults() {  
    	// Each of these three setters saves on its own, so the store is written three times.
    	setToken(DeviceInfo.getDeviceId());
    	setVersion("1.0.1");
    	setChannel(DeviceInfo.getMacAddress());
	}

	private static void saveCache() {
		getStore().putObject(storeKey, cache);
	}
    
    public static void setTimestamp(long timestamp) {
    	loadCache().timestamp = timestamp;
    	saveCache();
    }

    public static void setCountry(String country) {
        loadCache().country = country;
        saveCache();
    }
    
    public static void setToken(String token) {
    	loadCache().token = token;
    	saveCache();
    }
    
    public static void setTargetId(int targetId) {
    	loadCache().retries = targetId;
    	saveCache();
    }

    public static void setUserId(String userId) {
    	loadCache().userId = userId;
    	saveCache();
    }
    
    public static void setDeviceId(String deviceId) {
    	loadCache().deviceId = deviceId;
    	saveCache();
    }
    
    public static void setChannel(String channel) {
    	loadCache().channel = channel;
    	saveCache();
    }
    
    public static void setServerId(int serverId) {
    	loadCache().mode = serverId;
    	saveCache();
    }
    
    public static void setVersion(String version) {
    	loadCache().version = version;
    	saveCache();
    }

}
