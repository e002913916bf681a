/*
 * Supplies a fixed set of color presets as Wear DataMap entries, indexed 0 to 5. get makes a new
 * DataMap and fills it through set. Every case in set writes the same eighteen keys: seventeen
 * packed ARGB colors and a GRADIENT_TYPE flag. getNum reports how many indices set handles, so
 * callers can loop over the presets.
 */
package com.evrinor.android.wearable.watchface;

import com.google.android.gms.wearable.DataMap;

public class StaticPresets {
	
	/**
	 * Must match the number of cases in set, because indices 0 through getNum() - 1 are the only
	 * ones that produce entries.
	 */
	public static int getNum() {
		return 6;
	}
	
	/**
	 * Writes into a map the caller supplies. Values under the same keys are overwritten and any
	 * other keys are left alone. An index outside 0 to 5 matches no case, so nothing is written.
	 * All cases write the full key set, so applying a second preset to a map that already holds
	 * one replaces every preset value.
	 */
	static void set(DataMap ret, int num) {
		switch(num) {
		// Colors are ARGB ints with alpha byte 0xFF, so every preset color is fully opaque.
		case 0: 
			ret.putInt("OUTER_BACKGROUND", 0xFF000000);
			ret.putInt("TEXT_COLOR", 0xFFC3DE0D);
			ret.putInt("ICON_COLOR", 0xFFC3DE0D);
			ret.putInt("POWER_ON", 0xFFC3DE0D);
			ret.putInt("POWER_OFF", 0xFF0063FF);
			ret.putInt("INNER_BACKGROUND", 0xFF0063FF);
			ret.putInt("MINUTE_MARKS", 0xFF000000);
			ret.putInt("HANDS", 0xFFC3DE0D);
			ret.putInt("SECOND_ON", 0xFFC3DE0D);
			// SECOND_OFF is 0xFF000000 in every preset. DIGIT_OFF equals GRADIENT2 in every
			// preset.
			ret.putInt("SECOND_OFF", 0xFF000000);
			ret.putInt("GRADIENT1", 0xFF444444);
			ret.putInt("GRADIENT2", 0xFF000000);
			ret.putInt("DIGIT_OFF", 0xFF000000);
			ret.putInt("HOUR1", 0xFFC3DE0D);
			ret.putInt("HOUR2", 0xFFC3DE0D);
			ret.putInt("MINUTE1", 0xFFC3DE0D);
			ret.putInt("MINUTE2", 0xFFC3DE0D);
			// GRADIENT_TYPE is 0 in presets 0 to 4; only preset 5 sets it to 1.
			ret.putInt("GRADIENT_TYPE", 0);
			break;
		case 1:
			ret.putInt("OUTER_BACKGROUND", 0xFF000000);
			ret.putInt("TEXT_COLOR", 0xFFF80000);
			ret.putInt("ICON_COLOR", 0xFFF80000);
			ret.putInt("POWER_ON", 0xFFFFFFFF);
			ret.putInt("POWER_OFF", 0xFF666666);
			ret.putInt("INNER_BACKGROUND", 0xFFF80000);
			ret.putInt("MINUTE_MARKS", 0xFFFFFFFF);
			ret.putInt("HANDS", 0xFF000000);
			ret.putInt("SECOND_ON", 0xFFFFFFFF);
			ret.putInt("SECOND_OFF", 0xFF000000);
			ret.putInt("GRADIENT1", 0xFF5E5E5E);
			ret.putInt("GRADIENT2", 0xFF000000);
			ret.putInt("DIGIT_OFF", 0xFF000000);
			ret.putInt("HOUR1", 0xFFFFFFFF);
			ret.putInt("HOUR2", 0xFFFFFFFF);
			ret.putInt("MINUTE1", 0xFFFFFFFF);
			ret.putInt("MINUTE2", 0xFFFFFFFF);
			ret.putInt("GRADIENT_TYPE", 0);
			break;
		case 2:
			ret.putInt("OUTER_BACKGROUND", 0xFF000000);
			ret.putInt("TEXT_COLOR", 0xFFFFFFFF);
			ret.putInt("ICON_COLOR", 0xFFC80062);
			ret.putInt("POWER_ON", 0xFFFFFFFF);
			ret.putInt("POWER_OFF", 0xFFC80062);
			ret.putInt("INNER_BACKGROUND", 0xFFC80062);
			ret.putInt("MINUTE_MARKS", 0xFFFFFFFF);
			ret.putInt("HANDS", 0xFFFFFFFF);
			ret.putInt("SECOND_ON", 0xFFFFFFFF);
			ret.putInt("SECOND_OFF", 0xFF000000);
			ret.putInt("GRADIENT1", 0xFF9B004C);
			ret.putInt("GRADIENT2", 0xFFC80062);
			ret.putInt("DIGIT_OFF", 0xFFC80062);
			ret.putInt("HOUR1", 0xFF000000);
			ret.putInt("HOUR2", 0xFF000000);
			ret.putInt("MINUTE1", 0xFFFFFFFF);
			ret.putInt("MINUTE2", 0xFFFFFFFF);
			ret.putInt("GRADIENT_TYPE", 0);
			break;
		case 3:
			ret.putInt("OUTER_BACKGROUND", 0xFF000000);
			ret.putInt("TEXT_COLOR", 0xFFFFD000);
			ret.putInt("ICON_COLOR", 0xFFDA6800);
			ret.putInt("POWER_ON", 0xFFFFD000);
			ret.putInt("POWER_OFF", 0xFF3C3C3C);
			ret.putInt("INNER_BACKGROUND", 0xFFDA6800);
			ret.putInt("MINUTE_MARKS", 0xFF000000);
			ret.putInt("HANDS", 0xFFFFD000);
			ret.putInt("SECOND_ON", 0xFFFFD000);
			ret.putInt("SECOND_OFF", 0xFF000000);
			ret.putInt("GRADIENT1", 0xFFFFD000);
			ret.putInt("GRADIENT2", 0xFFDA6800);
			ret.putInt("DIGIT_OFF", 0xFFDA6800);
			ret.putInt("HOUR1", 0xFF000000);
			ret.putInt("HOUR2", 0xFF000000);
			ret.putInt("MINUTE1", 0xFF000000);
			ret.putInt("MINUTE2", 0xFF000000);
			ret.putInt("GRADIENT_TYPE", 0);
			break;
		case 4:
			ret.putInt("OUTER_BACKGROUND", 0xFFFFFFFF);
			ret.putInt("TEXT_COLOR", 0xFFF400FD);
			ret.putInt("ICON_COLOR", 0xFF006AFF);
			ret.putInt("POWER_ON", 0xFFF400FD);
			ret.putInt("POWER_OFF", 0xFF006AFF);
			ret.putInt("INNER_BACKGROUND", 0xFFF400FD);
			ret.putInt("MINUTE_MARKS", 0xFFFFFFFF);
			ret.putInt("HANDS", 0xFF000000);
			ret.putInt("SECOND_ON", 0xFFFFFFFF);
			ret.putInt("SECOND_OFF", 0xFF000000);
			ret.putInt("GRADIENT1", 0xFF63A4FF);
			ret.putInt("GRADIENT2", 0xFF006AFF);
			ret.putInt("DIGIT_OFF", 0xFF006AFF);
			ret.putInt("HOUR1", 0xFFFFFFFF);
			ret.putInt("HOUR2", 0xFFFFFFFF);
			ret.putInt("MINUTE1", 0xFFFFFFFF);
			ret.putInt("MINUTE2", 0xFFFFFFFF);
			ret.putInt("GRADIENT_TYPE", 0);
			break;

		case 5:
			ret.putInt("OUTER_BACKGROUND", 0xFF0018C0);
			ret.putInt("TEXT_COLOR", 0xFFFFFFFF);
			ret.putInt("ICON_COLOR", 0xFF000000);
			ret.putInt("POWER_ON", 0xFFFFFFFF);
			ret.putInt("POWER_OFF", 0xFF000000);
			ret.putInt("INNER_BACKGROUND", 0xFF0018C0);
			ret.putInt("MINUTE_MARKS", 0xFFFFFFFF);
			ret.putInt("HANDS", 0xFFFFFFFF);
			ret.putInt("SECOND_ON", 0xFFFFFFFF);
			ret.putInt("SECOND_OFF", 0xFF000000);
			ret.putInt("GRADIENT1", 0xFF4E65FB);
			ret.putInt("GRADIENT2", 0xFF0018C0);
			ret.putInt("DIGIT_OFF", 0xFF0018C0);
			ret.putInt("HOUR1", 0xFF000000);
			ret.putInt("HOUR2", 0xFF000000);
			ret.putInt("MINUTE1", 0xFFFFFFFF);
			ret.putInt("MINUTE2", 0xFFFFFFFF);
			ret.putInt("GRADIENT_TYPE", 1);
			break;
		}
		
	}

	/**
	 * Returns a new map on each call, so one caller's edits never reach another caller's result.
	 * An out-of-range num gives an empty map. For example, get(5) holds GRADIENT_TYPE 1, while
	 * get(6) holds no keys.
	 */
	public static DataMap get(int num) {
		DataMap ret = new DataMap();
		set(ret, num);
		return ret;
	}

}
