// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.dataengine.utilities;

public enum MetadataSourceColumnTag {
	CATALOG_NAME, SCHEMA_NAME, TABLE_NAME
}
