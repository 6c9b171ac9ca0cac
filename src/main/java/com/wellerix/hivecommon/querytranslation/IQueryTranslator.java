package com.wellerix.hivecommon.querytranslation;

/**
 * Turns the SQL an application sends into the platform's native SQL.
 */
public interface IQueryTranslator {

	String translate(String in_query);
}
