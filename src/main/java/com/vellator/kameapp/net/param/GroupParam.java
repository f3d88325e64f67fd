/*
 * Authenticated body carrying one group for postGroup and updateGroup.
 */
package com.vellator.kameapp.net.param;

import com.vellator.kameapp.model.Group;

public class GroupParam extends BaseAuthParam {

	public Group group;

}
