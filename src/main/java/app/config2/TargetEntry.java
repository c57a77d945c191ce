/*
 * Holds one target's id and name plus two text fields that are split on demand into a list of
 * lines and a list of ids.
 */
package app.config2;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TargetEntry implements Serializable {
	private int id = 0;
	private String name = "";
	private String linesText = "";
	private String idsText = "";
	
	public TargetEntry(int id, String name, String tag, String linesText, String idsText) {
		this.id = id;
		this.name = name;
		this.linesText = linesText;
		this.idsText = idsText;
	}
	
	public String getName() {
		return name;
	}
	
	public int getId() {
		return id;
	}
	
	public List<String> getLines() {
		if (TextUtils.isEmpty(linesText)) {
			return new ArrayList<String>();
		} else {
			// Arrays.asList gives a fixed-size list, so callers cannot add or remove lines.
			return Arrays.asList(linesText.split("\n"));
		}
	}
	
	public List<Long> getIds() {
		if (TextUtils.isEmpty(idsText)) {
			return new ArrayList<Long>();
		} else {
			String[] items = idsText.split(",");
			List<Long> ids = new ArrayList<>();
			for (String item : items) {
				try {
					// Items that fail to parse are skipped, so "12,x,7" gives [12, 7]; a space
					// around a number also makes that item fail.
					ids.add(Long.parseLong(item));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return ids;
		}
	}

}
