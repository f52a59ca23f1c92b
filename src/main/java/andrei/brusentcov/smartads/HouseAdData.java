/*
 * Describes house adverts as resource ids for an icon, a name, a description and a store app id.
 * Every lookup builds a fresh two-entry table. A caller can pick a random entry, the pro-version
 * entry at index 1, or the entry whose ID matches.
 */
package andrei.brusentcov.smartads;

import andrei.brusentcov.eye_exercises.free.R;

import java.util.Random;

public class HouseAdData {
	public int ID;
	public int Icon;
    public int AppName;
    public int AppDescription;
    public int AppID;


    /**
     * Each call creates new objects, so returned instances share no state. Each entry's ID equals
     * its array index.
     */
    private static HouseAdData[] Init() {
        HouseAdData[] result =  new HouseAdData[2];
        result[0] = new HouseAdData();
        result[0].Icon = R.drawable.ad_icon_eye_exam;
        result[0].AppName = R.string.ad_app_name_eye_exam;
        result[0].AppDescription = R.string.ad_app_description_eye_exam;
        result[0].AppID = R.string.ad_app_id_eye_exam;
        result[0].ID = 0;

        result[1] = new HouseAdData();
        result[1].Icon = R.drawable.ad_icon_pro_version;
        result[1].AppName = R.string.ad_app_name_pro_version;
        result[1].AppDescription = R.string.ad_app_description_pro_version;
        result[1].AppID = R.string.ad_app_id_pro_version;
        result[1].ID = 1;

		return result;

	}

	public static HouseAdData GetRandomAdvert(Random rnd) {
		HouseAdData[] ads = Init();
		// nextInt(2) returns 0 or 1 with equal chance, so either advert can appear.
		int ind = rnd.nextInt(ads.length);
		return ads[ind];
	}

    public static HouseAdData GetBuyProAdvert(){
        HouseAdData[] ads = Init();
        // This depends on the pro-version entry staying at index 1.
        return ads[1];
    }

	public static HouseAdData GetAdvertByID(int id) {
		HouseAdData[] ads = Init();
		for (HouseAdData ad : ads) {
			if (ad.ID == id)
				return ad;
		}
		// Any id other than 0 or 1 gives null.
		return null;

	}
}
