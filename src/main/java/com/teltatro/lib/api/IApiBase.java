/*
 * Declares a setter for the API version an implementer targets.
 */
package com.teltatro.lib.api;

import com.teltatro.lib.module.config.HrApiVersion;

public interface IApiBase {

	void setVersion(HrApiVersion version);

}
