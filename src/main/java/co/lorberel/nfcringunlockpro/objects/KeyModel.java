/*
 * Fixed holder for one stored ring. Every field is set once by the full constructor and only read
 * through getters. The no-argument constructor leaves the objects null and the flags false.
 */
package co.lorberel.nfcringunlockpro.objects;

import java.util.Date;

/**
 * An NFC ring as DBAdapter stores it: value is the tag id as a hex string.
 */
public class KeyModel {
	private String name;
	private String description;
	private String value;
	/**
	 * The image array is stored and returned as it is, so a caller's changes to it show up in this
	 * model.
	 */
	private byte[] image;
	private boolean active;
	private boolean locked;
	private Date dateAdded;

	public KeyModel() {
	}

	public KeyModel(String name, String description, String value, byte[] image, boolean active, boolean locked, Date dateAdded) {
		this.name = name;
		this.description = description;
		this.value = value;
		this.image = image;
		this.active = active;
		this.locked = locked;
		this.dateAdded = dateAdded;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	public byte[] getImage() {
		return image;
	}

	public boolean getActive() {
		return active;
	}

	public boolean getLocked() {
		return locked;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	@Override
	public String toString() {
		// Example: name "Ring" and value "04A1" give "Ring (04A1)".
		return name + " (" + value + ")";
	}
}
