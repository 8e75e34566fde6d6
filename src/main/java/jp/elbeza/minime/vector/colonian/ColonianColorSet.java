/*
 * Builds and holds fixed palettes of color tables for five face and body parts, each table a small
 * map from a fixed string key to an int value. The constructor fills one list per part through
 * addColorTable, and the insertion order fixes each table's index. Callers then read the tables
 * back in three ways: whole lists through retrieveColorTables, tables that hold a part's chosen
 * key through retrieveRepColorTables, the int values under that key through getColorTable, or
 * single tables picked by index through getColorTables. Hair is a recognised type, but every
 * method ignores it.
 */
package jp.elbeza.minime.vector.colonian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance carries its own five lists. The constructor is public, so instances made with new
 * do not share lists with the one getInstance returns.
 */
public class ColonianColorSet {
    
    /**
     * Each non-negative default is below the size of the matching list built by the constructor,
     * for example mouth 16 against 19 entries and eye 2 against 23. The hair default is -1, and
     * getColorTables skips negative indexes.
     */
    static public final int DEFAULT_HAIR_COLOR = -1;
    static public final int DEFAULT_EYEBROW_COLOR = 4;
    static public final int DEFAULT_EYE_COLOR = 2;
    static public final int DEFAULT_CHEEK_COLOR = 3;
    static public final int DEFAULT_MOUTH_COLOR = 16;
    static public final int DEFAULT_BODY_COLOR = 2;
    
    /**
     * Created on the first getInstance call and kept for later calls.
     */
    private volatile static ColonianColorSet instance = null;
    /**
     * Public and mutable; the index of a table in these lists is the index getColorTables expects.
     */
    public ArrayList<ColorTable> mEyebrowColors = new ArrayList<ColorTable>();
    public ArrayList<ColorTable> mEyeColors = new ArrayList<ColorTable>();
    public ArrayList<ColorTable> mMouthColors = new ArrayList<ColorTable>();
    public ArrayList<ColorTable> mCheekColors = new ArrayList<ColorTable>();
    public ArrayList<ColorTable> mBodyColors = new ArrayList<ColorTable>();
    
    /**
     * Lazy creation: the first call runs the full constructor, and later calls return the same
     * object without rebuilding the lists.
     */
    public static ColonianColorSet getInstance() {

        if( instance == null ) {
            instance = new ColonianColorSet();
        }
        return instance;
    }

    /**
     * The inner color classes are non-static, so each new EyebrowColor(...) and similar call here
     * is bound to this instance. The constructor adds 18 eyebrow, 23 eye, 19 mouth, 20 cheek and
     * 23 body tables.
     */
    public ColonianColorSet() {

        // Define all the colors and store.
        
        // Eyebrow Colors.
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(2828327));
        // Tables are appended in call order, so the call above becomes index 0 of mEyebrowColors
        // and this one becomes index 1.
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(10132123));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(15066602));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(7492679));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(11031861));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(15245910));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(10161438));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(15690362));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(16764879));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(16238592));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(16767550));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(16776351));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(2974501));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(4108838));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(10747789));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(78696));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(2254248));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(6992106));
        
        // Eye Colors.
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(2956310, 4995631));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(4792343, 7683628));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(7683628, 11169623));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(8141080, 13409889));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(5963785, 10682374));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(8323102, 16254265));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(11142231, 15992451));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(15138928, 16745101));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(8862774, 16686988));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(10682374, 15744002));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(15556146, 16555820));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(16756514, 16771167));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(6507031, 8232508));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(2251577, 7842649));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(7577685, 13229962));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(1795947, 11331241));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(674892, 1929842));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(106378, 1501896));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(11878, 23493));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(26259, 46332));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(4475265, 7179963));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(3243921, 8501190));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(7939754, 13533920));

        // Mouth colors.
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(10682374));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(15138928));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(16738692));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(16758202));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(16540731));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(16106587));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(14876574));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(11331241));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(8232508));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(5346632));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(23493));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(46332));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(8038358));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(12178399));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(15123347));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(9732734));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(13333607));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(7030342));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(1835283));
        
        // Cheek colors.
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16380647));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16769702));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(13409889));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(15967616));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16757683));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16737653));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16254265));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16079671));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16750848));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16758886));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16710575));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(14541443));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(8232508));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(7559197));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(11393223));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(9416143));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(4342338));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(5514295));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(13927345));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(10782334));
        
        // Body colors.
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15657445, 14537164, 13550270, 8877940));
        // Each body table carries four values under BcA, BcB, BcC and BcD; only BcA is read by the
        // representative lookups below.
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(16308434, 15447467, 13670546, 9720914));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15385783, 14069409, 12096392, 7028528));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(13018771, 12096897, 10386794, 5190953));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15191733, 14269599, 12560012, 5520677));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15843228, 15051393, 13736553, 7618335));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15635855, 14710647, 13399413, 9324359));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(12593474, 9837114, 7806781, 5312555));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(5390143, 4338226, 3352873, 2497821));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(11302468, 9724466, 8213034, 4530702));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(9198640, 8015397, 5846809, 4530702));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(7295287, 6373928, 4861974, 4530702));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(8151364, 7362109, 6178870, 6178870));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(16616482, 15036965, 15036965, 9653804));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15775805, 14850611, 12879153, 12879153));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(16645246, 15263095, 13749090, 9340477));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(11974705, 10197807, 9342009, 6183460));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(6196330, 5207896, 4744781, 3098930));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(8257405, 7332463, 5620821, 4171071));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(14939120, 12964817, 12108223, 12108223));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(2457783, 1929369, 1858162, 1131343));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(9489361, 8107191, 7381152, 7381152));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(9865647, 8682398, 7630227, 7630227));
        
    }
    
    /**
     * The int values are not positions. Ordinals run 0 to 5, but getValue() skips 4, 6 and 7, so
     * MOUTH_COLOR is ordinal 4 with value 5 and HAIR_COLOR is ordinal 5 with value 8.
     */
    public enum BODY_COLOR_TYPES {
        BODY_COLOR(0),
        EYEBROW_COLOR(1),
        EYE_COLOR(2),
        CHEEK_COLOR(3),
        MOUTH_COLOR(5),
        HAIR_COLOR(8);
        
        private final int value;
        private BODY_COLOR_TYPES(int value) {
            this.value = value;
        }
        public int getValue() { return value; }
    }

    /**
     * Routes a table to the list of its type by identity comparison. The type is not checked
     * against the table's class, so an EyeColor added under MOUTH_COLOR is stored there but lacks
     * the MTcA key, and the representative lookups skip it. A null type matches no branch and the
     * table is dropped.
     */
    public void addColorTable(BODY_COLOR_TYPES type, ColorTable ct) {
        
        // A hair table passed here is discarded, so no later lookup can return it.
        if(type == BODY_COLOR_TYPES.HAIR_COLOR) {
            // Hair colors are not stored.
        } else if(type == BODY_COLOR_TYPES.EYEBROW_COLOR) {
            // Eyebrow color.
            mEyebrowColors.add(ct);
        } else if(type == BODY_COLOR_TYPES.EYE_COLOR) {
            // Eye color.
            mEyeColors.add(ct);
        } else if(type == BODY_COLOR_TYPES.MOUTH_COLOR) {
            // Mouth color.
            mMouthColors.add(ct);
        } else if(type == BODY_COLOR_TYPES.CHEEK_COLOR) {
            // Cheek color.
            mCheekColors.add(ct);
        } else if(type == BODY_COLOR_TYPES.BODY_COLOR) {
            // Body color.
            mBodyColors.add(ct);
        }
    }
    
    /**
     * Returns the stored list object itself, not a copy, so adding or removing through the result
     * changes what every later call on this instance sees.
     */
    public ArrayList<ColorTable> retrieveColorTables(BODY_COLOR_TYPES type) {
        
        if(type == BODY_COLOR_TYPES.HAIR_COLOR) {
            // Hair colors are not stored.
        } else if(type == BODY_COLOR_TYPES.EYEBROW_COLOR) {
            // Eyebrow color.
            return mEyebrowColors;
        } else if(type == BODY_COLOR_TYPES.EYE_COLOR) {
            // Eye color.
            return mEyeColors;
        } else if(type == BODY_COLOR_TYPES.MOUTH_COLOR) {
            // Mouth color.
            return mMouthColors;
        } else if(type == BODY_COLOR_TYPES.CHEEK_COLOR) {
            // Cheek color.
            return mCheekColors;
        } else if(type == BODY_COLOR_TYPES.BODY_COLOR) {
            // Body color.
            return mBodyColors;
        }
        // Reached for HAIR_COLOR and for a null type; callers must check for null here, unlike the
        // Rep and getColorTable methods, which return an empty list.
        return null;
    }
    
    /**
     * Builds a new list of the tables of the given type that hold that type's representative key,
     * in stored order. With the constructor's data every table holds its key, so the result has
     * the same elements as the stored list but is a separate list.
     */
    public ArrayList<ColorTable> retrieveRepColorTables(BODY_COLOR_TYPES type) {
        
        // Stays empty for HAIR_COLOR or a null type, so the method never returns null.
        ArrayList<ColorTable> ret = new ArrayList<ColorTable>();
        if(type == BODY_COLOR_TYPES.HAIR_COLOR) {
            // Hair color.
        } else if(type == BODY_COLOR_TYPES.EYEBROW_COLOR) {
            // Eyebrow color.
            for(ColorTable ct: mEyebrowColors) {
                // Walks every entry until the wanted key is seen. Map keys are unique, so a table
                // is added at most once.
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    if(key.equals("EWcA")) {
                        ret.add(ct);
                        break;
                    }
                } 
            }
        } else if(type == BODY_COLOR_TYPES.EYE_COLOR) {
            // Eye color.
            for(ColorTable ct: mEyeColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    // Eye tables are matched on EYcB, the second value passed to EyeColor, not on
                    // EYcA.
                    if(key.equals("EYcB")) {
                        ret.add(ct);
                        break;
                    }
                } 
            }
        } else if(type == BODY_COLOR_TYPES.MOUTH_COLOR) {
         // Mouth color.
            for(ColorTable ct: mMouthColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    if(key.equals("MTcA")) {
                        ret.add(ct);
                        break;
                    }
                } 
            }
        } else if(type == BODY_COLOR_TYPES.CHEEK_COLOR) {
            // Cheek color.
            for(ColorTable ct: mCheekColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    if(key.equals("CKcA")) {
                        ret.add(ct);
                        break;
                    }
                } 
            }
        } else if(type == BODY_COLOR_TYPES.BODY_COLOR) {
            // Body color.
            for(ColorTable ct: mBodyColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    // Body tables are matched on BcA, the first of their four values.
                    if(key.equals("BcA")) {
                        ret.add(ct);
                        break;
                    }
                } 
            }
        }
        // Tables without the key are left out, so an index in this list can differ from the index
        // of the same table in the stored list.
        return ret;
    }
    
    /**
     * Lets callers pass the int from getValue(). For example, 5 resolves to MOUTH_COLOR, 8
     * resolves to HAIR_COLOR and yields an empty list, and 4 yields null.
     */
    public ArrayList<Integer> getColorTable(int type) {
        
        // The int is matched against getValue(), not declaration order. An int that is no
        // constant's value returns null.
        for(BODY_COLOR_TYPES t: BODY_COLOR_TYPES.values()) {
            if(t.getValue() == type) {
                return getColorTable(t);
            }
        }
        return null;
    }
    
    /**
     * Collects one int per table, the value under the same representative key used by
     * retrieveRepColorTables, in stored order. With the constructor's data, index i of the result
     * belongs to index i of the matching list.
     */
    public ArrayList<Integer> getColorTable(BODY_COLOR_TYPES type) {
        
        ArrayList<Integer> ret = new ArrayList<Integer>();
        if(type == BODY_COLOR_TYPES.HAIR_COLOR) {
            // Hair color.
        } else if(type == BODY_COLOR_TYPES.EYEBROW_COLOR) {
            // Eyebrow color.
            for(ColorTable ct: mEyebrowColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    if(key.equals("EWcA")) {
                        // Reading the map again with the matched key gives the same Integer as
                        // entry.getValue().
                        ret.add(ct.mColors.get(key));
                        break;
                    }
                } 
            }
        } else if(type == BODY_COLOR_TYPES.EYE_COLOR) {
            // Eye color.
            for(ColorTable ct: mEyeColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    // Example: the first eye table, built from (2956310, 4995631), contributes
                    // 4995631, its EYcB value.
                    if(key.equals("EYcB")) {
                        ret.add(ct.mColors.get(key));
                        break;
                    }
                } 
            }
        } else if(type == BODY_COLOR_TYPES.MOUTH_COLOR) {
         // Mouth color.
            for(ColorTable ct: mMouthColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    if(key.equals("MTcA")) {
                        ret.add(ct.mColors.get(key));
                        break;
                    }
                } 
            }
        } else if(type == BODY_COLOR_TYPES.CHEEK_COLOR) {
            // Cheek color.
            for(ColorTable ct: mCheekColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    if(key.equals("CKcA")) {
                        ret.add(ct.mColors.get(key));
                        break;
                    }
                } 
            }
        } else if(type == BODY_COLOR_TYPES.BODY_COLOR) {
            // Body color.
            for(ColorTable ct: mBodyColors) {
                Iterator<?> iter = ct.mColors.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
                    String key = entry.getKey();
                    if(key.equals("BcA")) {
                        ret.add(ct.mColors.get(key));
                        break;
                    }
                } 
            }
        }
        // Empty for HAIR_COLOR or a null type, never null.
        return ret;
    }
    
    /**
     * Picks one stored table per part from a map of part to list index. The result's order follows
     * the HashMap's iteration order, not the order of the parts in the enum, so callers should not
     * rely on positions in it.
     */
    public ArrayList<ColorTable> getColorTables(HashMap<BODY_COLOR_TYPES, Integer> idxs) {
        
        ArrayList<ColorTable> tables = new ArrayList<ColorTable>();
        Iterator<?> iter = idxs.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<BODY_COLOR_TYPES, Integer> entry = (Map.Entry<BODY_COLOR_TYPES, Integer>)iter.next();
            BODY_COLOR_TYPES key = entry.getKey();
            // Same value as entry.getValue(). A null value would throw NullPointerException when
            // unboxed in the check below.
            Integer val = idxs.get(key);
            // A negative index, such as DEFAULT_HAIR_COLOR's -1, means no table for that part. An
            // index at or past the list size throws IndexOutOfBoundsException from ArrayList.get.
            if(val < 0) continue;
            // A hair entry with a non-negative index is also ignored, so the result can be shorter
            // than the map.
            if(key == BODY_COLOR_TYPES.HAIR_COLOR) {
                // Hair colors are not stored.
            } else if(key == BODY_COLOR_TYPES.EYEBROW_COLOR) {
                // Eyebrow color.
                tables.add(mEyebrowColors.get(val));
            } else if(key == BODY_COLOR_TYPES.EYE_COLOR) {
                // Eye color.
                tables.add(mEyeColors.get(val));
            } else if(key == BODY_COLOR_TYPES.MOUTH_COLOR) {
                // Mouth color.
                tables.add(mMouthColors.get(val));
            } else if(key == BODY_COLOR_TYPES.CHEEK_COLOR) {
                // Cheek color.
                tables.add(mCheekColors.get(val));
            } else if(key == BODY_COLOR_TYPES.BODY_COLOR) {
                // Body color.
                tables.add(mBodyColors.get(val));
            }
        }
        return tables;
    }
    
    /**
     * Base for every part's table: subclasses only fill mColors in their constructors. As an inner
     * class, it can be created only through an instance of the outer class.
     */
    public class ColorTable {
        
        /**
         * Public and mutable; the lookups above find a table by whether its keys include the
         * part's representative key.
         */
        public HashMap<String, Integer> mColors;
        public ColorTable() {
            mColors = new HashMap<String, Integer>();
        }
    }
    
    /**
     * Stores three values, but addColorTable discards hair tables, so one of these never reaches
     * the lists.
     */
    public class HairColor extends ColorTable {
        public HairColor(int HcA, int HcB, int HcC) {
            super();
            mColors.put("HcA", HcA);
            mColors.put("HcB", HcB);
            mColors.put("HcC", HcC);
        }
    }
    
    /**
     * One value under EWcA, the key retrieveRepColorTables and getColorTable look for in eyebrow
     * tables.
     */
    public class EyebrowColor extends ColorTable {
        public EyebrowColor(int EWcA) {
            super();
            mColors.put("EWcA", EWcA);
        }
    }
    
    /**
     * Two values; only EYcB is used as the representative key, so the lookups never return EYcA.
     */
    public class EyeColor extends ColorTable {
        public EyeColor(int EYcA, int EYcB) {
            super();
            mColors.put("EYcA", EYcA);
            mColors.put("EYcB", EYcB);
        }
    }
    
    /**
     * One value under CKcA, the cheek representative key.
     */
    public class CheekColor extends ColorTable {
        public CheekColor(int CKcA) {
            super();
            mColors.put("CKcA", CKcA);
        }
    }

    /**
     * One value under MTcA, the mouth representative key.
     */
    public class MouthColor extends ColorTable {
        public MouthColor(int MTcA) {
            super();
            mColors.put("MTcA", MTcA);
        }
    }

    /**
     * Four values under BcA to BcD; the lookups read BcA only, and the others are reachable only
     * through mColors directly.
     */
    public class BodyColor extends ColorTable {
        public BodyColor(int BcA, int BcB, int BcC, int BcD) {
            super();
            mColors.put("BcA", BcA);
            mColors.put("BcB", BcB);
            mColors.put("BcC", BcC);
            mColors.put("BcD", BcD);
        }
    }
    
}
