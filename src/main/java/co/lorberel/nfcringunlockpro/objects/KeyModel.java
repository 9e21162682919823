package co.lorberel.nfcringunlockpro.objects;

import java.util.Date;

/**
 * An NFC ring as DBAdapter stores it: value is the tag id as a hex string.
 */
public class KeyModel {
	private String name;
	private String description;
	private String value;
	private byte[] b;
	private boolean active;
	private boolean locked;
	private Date d;

	public KeyModel() {
	}

	public KeyModel(String name, String description, String value, byte[] b, boolean active, boolean locked, Date d) {
		this.name = name;
		this.description = description;
		this.value = value;
		this.b = b;
		this.active = active;
		this.locked = locked;
		this.d = d;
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

	public byte[] getB() {
		return b;
	}

	public boolean getActive() {
		return active;
	}

	public boolean getLocked() {
		return locked;
	}

	public Date getD() {
		return d;
	}

	@Override
	public String toString() {
		return name + " (" + value + ")";
	}
}
