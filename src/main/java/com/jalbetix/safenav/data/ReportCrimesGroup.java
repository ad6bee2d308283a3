/*
 * Puts the crimes of one category into one bucket and gives it a display name, an icon and a sort
 * weight from a fixed table. The constructor looks the category id up in KNOWN_CATEGORIES_SORTED.
 * A match takes its row index as the weight, plus that row's label and icon. An unknown id keeps
 * its own text as the label, gets the other-crime icon and a weight equal to the table length, so
 * it sorts after every known category.
 */
package com.jalbetix.safenav.data;

import com.jalbetix.safenav.R;

import java.util.ArrayList;

/**
 * Holds a number of crime information items, put into a bucket, owned by the same crime-category.
 */
public class ReportCrimesGroup implements Comparable<ReportCrimesGroup> {
	// Categories not listed here are appended at the end.
	public static final Object[][] KNOWN_CATEGORIES_SORTED = {
		{"all-crime", "All crime", R.drawable.icon_category_all},
		{"anti-social-behaviour", "Anti-social behaviour", R.drawable.icon_category_antisocial},
		{"bicycle-theft", "Bicycle theft", R.drawable.icon_category_bicycle},
		{"burglary", "Burglary", R.drawable.icon_category_burglary},
		{"criminal-damage-arson", "Criminal damage and arson", R.drawable.icon_category_damagearson},
		{"drugs", "Drugs", R.drawable.icon_category_drugs},
		{"other-crime", "Other crime", R.drawable.icon_category_other},
		{"other-theft", "Other theft", R.drawable.icon_category_othertheft},
		{"possession-of-weapons", "Possession of weapons", R.drawable.icon_category_weapon},
		{"public-order", "Public order", R.drawable.icon_category_public},
		{"robbery", "Robbery", R.drawable.icon_category_robery},
		{"shoplifting", "Shoplifting", R.drawable.icon_category_shoplifting},
		{"theft-from-the-person", "Theft from the person", R.drawable.icon_category_theftperson},
		{"vehicle-crime", "Vehicle crime", R.drawable.icon_category_vehiclle},
		{"violent-crime", "Violence and sexual offences", R.drawable.icon_category_violencesexual},
	};
	public final String name; // internal id
	public final String visualName; // visual name
	public final int weight; // sort weight - determines sorting order.
	public final ArrayList<CrimeBean> crimes;
	public final int iconId; // icon associated with this group.

	// name = "anti-social-behaviour" for example

	public ReportCrimesGroup(String aname) {
		name = aname;
		crimes = new ArrayList<CrimeBean>();

		int foundIndex = -1;
		for (int i = 0; i < KNOWN_CATEGORIES_SORTED.length; i++) {
			// Exact, case-sensitive match; a null name throws here.
			if (name.equals(KNOWN_CATEGORIES_SORTED[i][0])) {
				foundIndex = i;
				break;
			}
		}
		int aiconId = 0;
		if (foundIndex != -1) {
			// For example, "burglary" is row 3, so its weight is 3, while an unknown id such as
			// "N/A" gets 15.
			weight = foundIndex;
			visualName = (String) KNOWN_CATEGORIES_SORTED[foundIndex][1];
			aiconId = R.drawable.icon_category_other;
			// Rows with fewer than three entries keep the other-crime icon; the cast needs the
			// third entry to be an Integer.
			if (KNOWN_CATEGORIES_SORTED[foundIndex].length >= 3) {
				aiconId = (Integer) KNOWN_CATEGORIES_SORTED[foundIndex][2];
			}
		} else {
			weight = KNOWN_CATEGORIES_SORTED.length;
			visualName = name;
			aiconId = R.drawable.icon_category_other;
		}
		iconId = aiconId;
	}

	// Sort, according to priority weight
	@Override
	public int compareTo(ReportCrimesGroup other) {
		// Compares weights without subtraction; any two unknown categories compare as equal.
		return weight < other.weight ? -1 : (weight > other.weight ? 1 : 0);
	}

}
