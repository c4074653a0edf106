/*
 * Holds an item error as a CommandType, a message in errorMsg and detail text in title. summary()
 * joins the type name, title and message with no separators, and equals, hashCode and toString all
 * use it. Two errors with the same text therefore compare equal.
 */
package app.drawing;

import app.ui.CommandType;

public class ErrorItem extends DwgField {



	public ErrorItem(String typeStr, String msg, String detailStr) {
		super(null, null, false, false);
		this.code = CommandType.SIMPLE;
		this.code = CommandType.fromName(typeStr);
		errorMsg = msg;
		title = detailStr;
	}

	/**
	 * Copies an item's type, error text and title into an error, with a null title stored as "".
	 * If hasError() then reports false, a fixed code-error message replaces the message.
	 */
	public ErrorItem(DwgField item) {
		this(item.getItemType(),item.errorText(),item.title == null ? "" : item.title);
		if (!hasError()) {
			errorMsg = "Code Error: non error being saved as an error.";
		}
	}

	public ErrorItem(CommandType type,String msg, String detailStr) {
		super(null, null, false,false);
		CommandType iCode = CommandType.SIMPLE;
		this.code = type;
		errorMsg = msg;
		title = detailStr;
	}

	@Override
	public boolean requiresIndex() {
		return false;
	}

	public CommandType code;

	/**
	 * A null code falls back to SIMPLE, so summary() and copy() still have a type name.
	 */
	@Override
	public CommandType getItemType() {
		if (this.code == null) {
			return CommandType.SIMPLE;
		}
		return code;
	}

	/**
	 * For example, type name "T", title "a" and message "b" give "Tab".
	 */
	public final String summary() {
		return getItemType().typeName + title + errorMsg;
	}


	@Override
	public DwgField copy() {
		// The copy passes the type name back through CommandType.fromName to restore the code.
		ErrorItem nItem = new ErrorItem(this.getItemType().typeName, this.errorMsg, this.title);
		return nItem;
    }

	@Override
	public boolean equals(Object other) {
		if(!(other instanceof ErrorItem)) {
			return false;
		}
		ErrorItem oErr = (ErrorItem) other;
		if (this.summary().equals(oErr.summary())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		String s = this.summary();
		return s.hashCode();
	}



	@Override
	public String toString() {
		return summary();
	}
}
