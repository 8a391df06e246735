package kd.bos.entity.nameversion;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;

/**
 * Name versions of base data: for entities with name version control, the name a record had at
 * a given date. Entities under control are listed by number, comma separated, in the system
 * property {@code bos.nameversion.entities}.
 */
public class NameVersionService {

	private static final NameVersionService INSTANCE = new NameVersionService();

	private NameVersionService() {
	}

	public static NameVersionService getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the base data entity keeps name versions.
	 */
	public boolean enableNameVersionControl(String entityNumber) {
		if (entityNumber == null) {
			return false;
		}
		String entities = System.getProperty("bos.nameversion.entities", "");
		return Arrays.stream(entities.split(",")).map(String::trim).anyMatch(entityNumber::equals);
	}

	/**
	 * The record as it was at the date. No name history is kept in this process, so the record
	 * is returned as it is now.
	 */
	public DynamicObject getNameVersionData(DynamicObject baseData, BasedataEntityType entityType, Date versionDate) {
		return baseData;
	}
}
