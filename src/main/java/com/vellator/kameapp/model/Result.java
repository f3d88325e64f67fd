package com.vellator.kameapp.model;

import java.util.List;

/**
 * A list answer of the /v1/ API: {"results": [...]}.
 */
public class Result<T> {

	private List<T> results;

	public List<T> getResults() {
		return results;
	}
}
