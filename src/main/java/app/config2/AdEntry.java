package app.config2;

import java.io.Serializable;

public class AdEntry implements Serializable {
	private String name = "";
	private String unitId = "";
	private String label = "";
	private int priority = 3;
	
	public AdEntry(String name, String unitId, String label, int priority) {
		this.name = name;
		this.unitId = unitId;
		this.label = label;
		this.priority = priority;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUnitId() {
		return unitId;
	}
	
	/**
	 * Priority 3 is always enabled. Priority 2 is enabled only while the target id is -1, the session
	 * default, and priority 1 only otherwise. Any other value is never enabled.
	 */
	public boolean isEnabled() {
		int targetId = SessionInfo.getTargetId();
		if (targetId == -1) {
			return priority == 3 || priority == 2;
		} else {
			return priority == 3 || priority == 1;
		}
	} 
}
