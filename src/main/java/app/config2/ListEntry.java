/*
 * Serializable key and value pair with getters only, and no constructor or setters defined.
 */
package app.config2;

import java.io.Serializable;

public class ListEntry implements Serializable {
	private String key;
	private String value;
	
	public String getValue() {
		return value;
	}
	
	public String getKey() {
		return key;
	}
}
