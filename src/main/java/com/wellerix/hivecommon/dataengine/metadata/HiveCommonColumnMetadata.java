package com.wellerix.hivecommon.dataengine.metadata;

import com.wellerix.dsi.dataengine.utilities.ColumnMetadata;

/**
 * A column as the Hive platforms describe it.
 */
public class HiveCommonColumnMetadata extends ColumnMetadata {
}
