/*
 * Splits a LocalCrimes set into one group per category and sorts the groups by their table weight.
 */
package com.jalbetix.safenav.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ReportInfo {
	public final ArrayList<ReportCrimesGroup> groups;

	public ReportInfo(LocalCrimes info) {
		Map<String, ReportCrimesGroup> hash = new HashMap<String, ReportCrimesGroup>();
		for (int i = 0; i < info.crimes.length; i++) {
			CrimeBean bean = info.crimes[i];
			String categoryName = bean.category;
			// Crimes without a category share one "N/A" group, which is not in the table and
			// therefore sorts last.
			if (categoryName == null) {
				categoryName = "N/A";
			}
			ReportCrimesGroup group = hash.get(categoryName);
			if (group == null) {
				group = new ReportCrimesGroup(categoryName);
				hash.put(categoryName, group);
			}
			group.crimes.add(bean);
		}
		ReportCrimesGroup[] arr = hash.values().toArray(new ReportCrimesGroup[hash.size()]);
		// The sort is stable, but its input order comes from a HashMap, so groups with equal
		// weight end up in no fixed order.
		Arrays.sort(arr);
		groups = new ArrayList<ReportCrimesGroup>(Arrays.asList(arr));
	}
}
