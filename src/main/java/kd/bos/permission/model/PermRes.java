package kd.bos.permission.model;

import java.io.Serializable;

/**
 * The result of a permission request, carrying its data.
 */
public class PermRes<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T data;

	public PermRes(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
