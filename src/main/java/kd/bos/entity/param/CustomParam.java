package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

/**
 * Selects custom parameters: the parameter group and the keys to read from it.
 */
public class CustomParam {

	private String groupNumber;
	private Set<String> searchKeySet = new HashSet<>();

	public String getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}

	public Set<String> getSearchKeySet() {
		return searchKeySet;
	}

	public void setSearchKeySet(Set<String> searchKeySet) {
		this.searchKeySet = searchKeySet == null ? new HashSet<>() : searchKeySet;
	}
}
