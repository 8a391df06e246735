package kd.bos.dataentity.serialization;

import java.util.Collections;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Serializes a data entity (an annotated bean or a dynamic object) to JSON, in the format of
 * {@link DcJsonSerializer}, with the types taken from the objects themselves.
 */
public class DataEntitySerializer {

	private DataEntitySerializer() {
	}

	public static String serializerToString(Object dataEntity, DataEntitySerializerOption option) {
		boolean includeComplex = option != null && option.isIncludeComplexProperty();
		DcJsonSerializer serializer = new DcJsonSerializer(Collections.<IDataEntityType>emptyList(), includeComplex);
		return serializer.serializeToString(dataEntity, null);
	}
}
