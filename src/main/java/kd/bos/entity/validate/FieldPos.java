package kd.bos.entity.validate;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The position of a field that failed a check: the field key, whether it is a header field, and
 * for entry fields the entry key and row index. The client marks the field with the message.
 */
public class FieldPos {

	private String f;
	private boolean h = true;
	private String ek;
	private int r = -1;
	private String msg;
	private String fullMsg;

	public FieldPos() {
	}

	/**
	 * A header field position.
	 */
	public FieldPos(String fieldKey, String msg) {
		this.f = fieldKey;
		this.msg = msg;
		this.fullMsg = msg;
	}

	/**
	 * An entry field position; row is the zero-based row index inside the entry.
	 */
	public FieldPos(String fieldKey, String entryKey, int row, String msg) {
		this.f = fieldKey;
		this.h = false;
		this.ek = entryKey;
		this.r = row;
		this.msg = msg;
		this.fullMsg = msg;
	}

	/**
	 * A new position with the same values, so that changing the copy leaves the original alone.
	 */
	public static FieldPos copy(FieldPos pos) {
		if (pos == null) {
			return null;
		}
		FieldPos copy = new FieldPos();
		copy.f = pos.f;
		copy.h = pos.h;
		copy.ek = pos.ek;
		copy.r = pos.r;
		copy.msg = pos.msg;
		copy.fullMsg = pos.fullMsg;
		return copy;
	}

	/** Field key. */
	@SimplePropertyAttribute(name = "f")
	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	/** True for a header field. */
	@SimplePropertyAttribute(name = "h")
	public boolean isH() {
		return h;
	}

	public void setH(boolean h) {
		this.h = h;
	}

	/** Entry key of an entry field. */
	@SimplePropertyAttribute(name = "ek")
	public String getEk() {
		return ek;
	}

	public void setEk(String ek) {
		this.ek = ek;
	}

	/** Row index of an entry field, -1 for header fields. */
	@SimplePropertyAttribute(name = "r")
	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	/** The short message shown at the field. */
	@SimplePropertyAttribute(name = "msg")
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/** The full message, as shown in the operation result list; falls back to the short one. */
	@SimplePropertyAttribute(name = "fullMsg")
	public String getFullMsg() {
		return fullMsg == null ? msg : fullMsg;
	}

	public void setFullMsg(String fullMsg) {
		this.fullMsg = fullMsg;
	}

	/**
	 * The payload of the client action "showFormValidMsg" for this position: f, h, msg, and for
	 * entry fields ek and r.
	 */
	public Map<String, Object> buildActionData() {
		Map<String, Object> data = new HashMap<>(8);
		data.put("f", f);
		data.put("h", h);
		data.put("msg", msg);
		if (!h) {
			data.put("ek", ek);
			data.put("r", r);
		}
		return data;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FieldPos)) {
			return false;
		}
		FieldPos other = (FieldPos) obj;
		return h == other.h && r == other.r && Objects.equals(f, other.f) && Objects.equals(ek, other.ek)
				&& Objects.equals(msg, other.msg) && Objects.equals(getFullMsg(), other.getFullMsg());
	}

	@Override
	public int hashCode() {
		return Objects.hash(f, h, ek, r, msg, getFullMsg());
	}

	@Override
	public String toString() {
		return "FieldPos[f=" + f + ", h=" + h + ", ek=" + ek + ", r=" + r + ", msg=" + msg + "]";
	}
}
