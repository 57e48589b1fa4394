/*
 * Holds one report target between a set and a later read; until set, it is USER.
 */
package com.briradex.engine;

import com.drarora.ui.fragments.ReportFragment;

public class TransitionManager {

	ReportFragment.ReportTarget reportTarget = ReportFragment.ReportTarget.USER;

	public void setReportTarget(ReportFragment.ReportTarget target) {
		reportTarget = target;
	}

	public ReportFragment.ReportTarget getReportTarget() {
		return reportTarget;
	}
}
