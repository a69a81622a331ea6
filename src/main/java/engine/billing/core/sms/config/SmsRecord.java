/*
 * Holds the SMS data for one billable item as mutable fields with getters and setters; SmsFactory
 * fills the paid number, the paid code (channel followed by product), the free number, a count of
 * 1 and the price, and leaves the free code and note at their defaults.
 */
package engine.billing.core.sms.config;

/**
 * 一个计费项的短信记录
 */
public final class SmsRecord {
	/**
	 * String fields start as empty strings, so their getters return "" until a setter stores
	 * another value.
	 */
	private String freeNumber = "";
	private String freeCode = "";
	private String paidNumber = "";
	private String paidCode = "";
	private String note = "";
	private int count;
	private int price;

	public String getFreeNumber() {
		return freeNumber;
	}

	public void setFreeNumber(String freeNumber) {
		this.freeNumber = freeNumber;
	}

	public String getFreeCode() {
		return freeCode;
	}

	public void setFreeCode(String freeCode) {
		this.freeCode = freeCode;
	}

	public String getPaidNumber() {
		return paidNumber;
	}

	public void setPaidNumber(String paidNumber) {
		this.paidNumber = paidNumber;
	}

	public String getPaidCode() {
		return paidCode;
	}

	public void setPaidCode(String paidCode) {
		this.paidCode = paidCode;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
