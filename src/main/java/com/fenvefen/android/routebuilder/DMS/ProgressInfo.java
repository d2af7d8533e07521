/*
 * Holds progress counters for one file: ProcessStatus turns dBlockProcessed over dProgPassesForObj
 * into a percentage (3 of 12 gives 25.0), and GetProgressStatus truncates it to an int.
 */
package com.fenvefen.android.routebuilder.DMS;

public class ProgressInfo {
	public double dProgressStatus;
	public String sFileName;
	public double dProgTotalPasses;
	public double dProgPassesForObj;
	public double dBlockProcessed;

	public ProgressInfo()
	{
		dProgressStatus = 0;
		dProgTotalPasses = 0;
		dProgPassesForObj = 0;
		dBlockProcessed = 0;
	}

	public void ProcessStatus() {
		dProgressStatus = (dBlockProcessed / dProgPassesForObj) * 100;
	}

	public int GetProgressStatus() {
		return (int) dProgressStatus;
	}
}
