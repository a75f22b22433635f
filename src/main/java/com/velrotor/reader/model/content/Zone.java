/*
 * Describes a zone on a page image whose outline comes from a comma-separated coordinate string,
 * measured against a source width and height. The points list is parsed lazily on first use and
 * then cached.
 */
package com.velrotor.reader.model.content;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Zone implements Serializable {
	protected final String key;
	protected final int sourceWidth;
	protected final int sourceHeight;
	protected String coordinates;
	/**
	 * Transient, so it is null after deserialization and getPoints rebuilds it from the
	 * coordinates.
	 */
	protected transient ArrayList<PointF> points;
	
	public Zone(String key, String coordinates, int sourceWidth, int sourceHeight) {
		this.key = key;
		this.coordinates = coordinates;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
	}

	public String getKey() {
	    return key;
	}
	
	public String getCoordinates() {
	    return coordinates;
	}
	
	/**
	 * Reads values as x,y pairs: "10,20,30,40,50" gives (10,20) and (30,40), the odd trailing
	 * value is ignored, and fewer than two values give an empty list.
	 */
	public List<PointF> getPoints() {
		if (this.points != null) {
			return this.points;
		} else {
			this.points = new ArrayList<PointF>();
			
			if (coordinates != null && coordinates.length() > 0) {
				String[] cords = coordinates.split(",");
				
				if (cords.length >= 2) {
					this.points.add(new PointF(Float.valueOf(cords[0]), Float.valueOf(cords[1])));
					
					int i = 2;
					
					while (i + 1 < cords.length) {
						this.points.add(new PointF(Float.valueOf(cords[i++]), Float.valueOf(cords[i++])));
					}
				}
			}
			
			return this.points;
		}
	}
	
	public int getSourceWidth() {
	    return sourceWidth;
	}
	
	public int getSourceHeight() {
	    return sourceHeight;
	}
}
