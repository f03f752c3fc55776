/*
 * Turns filter selections into request parameters and reshapes per-sport tournament JSON into one
 * flat list of display rows. The two setExtraSportParam overloads join the selected entries into
 * comma-separated values and hand each one to the inherited setParams. getArray, the getActive and
 * getHistory builders flatten per-sport arrays into one array: an optional header row, then the
 * items numbered from 1 within each sport, and for history an optional trailing row that carries
 * the total. The paging variants merge rows already shown with a newly fetched page and raise
 * isLoadMore on a result object the caller owns. The two shared date formatters serve only the
 * week filters at the end.
 */
package com.jaldera.webservices;

import android.content.Context;
import android.util.Log;

import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ExtraSportRequest extends Request {

    /**
     * Day-only pattern with a trailing space; lastWeekArray and thisWeekArray format both sides of
     * every comparison with it, so the space never causes a mismatch. Both formatters use the
     * default locale and time zone.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd ");
    /**
     * Parses finish_date values; text in any other shape throws ParseException, which each week
     * filter catches, and the item is left out of the result.
     */
    SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ExtraSportRequest(Context context, String url) {
        super(context, url);
    }

    /**
     * Sets sort, payout, battle-type, sport and buy-in parameters from four JSON texts and a
     * parsed sports list; a null or empty argument leaves its parameter unset.
     */
    public void setExtraSportParam(List<SafeJSONObject> sports, String sortBy, String payout, String battleType, String buyIn) {

        if(sortBy != null && sortBy.length()>0)
        {
            // sortBy is JSON text with sortBy and Id keys; any sortBy value other than
            // sort_by_name (case ignored) falls to sort_by_buyin, so the Id is always sent under
            // exactly one of the two keys.
            SafeJSONObject object = new SafeJSONObject(sortBy);
            if(object.getString("sortBy").equalsIgnoreCase("sort_by_name"))
                setParams("sort_by_name", object.getString("Id"));
            else
                setParams("sort_by_buyin", object.getString("Id"));
        }

        if(payout != null && payout.length()>0)
        {
            SafeJSONObject object = new SafeJSONObject(payout);
            // The presence of selected_Id alone decides whether the parameter is set, while the
            // value sent is read from Id.
            if(object.has("selected_Id")) {
                setParams("filter_payout_value", object.getString("Id"));
            }
        }

        if(battleType != null && battleType.length()>0)
        {
            SafeJSONObject object = new SafeJSONObject(battleType);
            // Same rule as payout: selected_Id gates the parameter and Id supplies its value.
            if(object.has("selected_Id")) {
                setParams("filter_battle_type_value", object.getString("Id"));
            }
        }

        // One accumulator serves the sports join and is reset before the buy-in join.
        String id = "";
        if (sports != null && sports.size() > 0) {

            for (int i = 0;  i< sports.size(); i++) {
                SafeJSONObject sport = sports.get(i);
                String sportValue = sport.getString("sport");
                if(sport.getBoolean("isSelected"))
                {
                    // The first selected value starts the string, so there is no leading comma;
                    // entries soccer (selected), tennis (not) and cricket (selected) give
                    // "soccer,cricket".
                    if(id.length()==0)
                    {
                        id = sportValue;
                    }
                    else
                    {
                        id += ","+sportValue;
                    }
                }
            }

            // With no sport selected, sport_type is left unset instead of being sent empty.
            if (id.length() > 0)
                setParams("sport_type", id);
        }

        // For buy-in level
        id = "";
        // Unlike sports, which arrives as a parsed list, buy-in levels arrive as JSON array text
        // and are parsed here.
        if (buyIn != null && buyIn.length() > 0) {
            SafeJSONArray arrayBuyIn = new SafeJSONArray(buyIn);

            if (arrayBuyIn.length() > 0) {
                for (int i = 0; i < arrayBuyIn.length(); i++) {
                    SafeJSONObject sport = arrayBuyIn.getJSONObject(i);
                    String sportValue = sport.getString("buyValue");
                    if(sport.getBoolean("isSelected"))
                    {
                        if(id.length()==0)
                        {
                            id = sportValue;
                        }
                        else
                        {
                            id += ","+sportValue;
                        }
                    }
                }

                // Unlike sport_type, buy_in_level is set whenever the array has entries, so an
                // array with nothing selected sends an empty string.
                setParams("buy_in_level", id);
            }
        }
    }

    /**
     * Variant that sets only sport_type, treating a selected "all" first entry as no filter at
     * all.
     */
    public void setExtraSportParam(List<SafeJSONObject> sports){

        if (sports != null && sports.size() > 0) {
            // Only the first entry is tested as the "all" switch; an "all" entry at any other
            // index is joined like any other sport.
            SafeJSONObject all = sports.get(0);

            // A selected "all" entry means no sport filter
            if(!all.getBoolean("isSelected") || !all.getString("sport").equalsIgnoreCase("all"))
            {
                // When the first entry is an unselected "all", it fails the isSelected test below,
                // so only the selected sports are joined.
                String id = "";

                for (int i = 0;  i< sports.size(); i++) {
                    SafeJSONObject sport = sports.get(i);
                    String sportValue = sport.getString("sport");
                    if(sport.getBoolean("isSelected"))
                    {
                        if(id.length()==0)
                        {
                            id = sportValue;
                        }
                        else
                        {
                            id += ","+sportValue;
                        }
                    }
                }

                if (id.length() > 0)
                    setParams("sport_type", id);

                // Logged even when nothing was selected and no parameter was set.
                Logger.debug("sport_type: " + id);
            }
        }
    }

    /**
     * Flattens eight per-sport arrays from sports into one list in a fixed order (esports,
     * American football, basketball, cricket, nfl, rugby, soccer, tennis), and writes the item
     * total into data, which serves only as an output here. Null or empty arrays add nothing.
     */
    public static SafeJSONArray getArray(SafeJSONObject sports, SafeJSONObject data) {

        SafeJSONArray esports = sports.getJSONArray("esports");
        SafeJSONArray americanFootball = sports.getJSONArray("american_football");
        SafeJSONArray basketball = sports.getJSONArray("basketball");
        SafeJSONArray cricket = sports.getJSONArray("cricket");
        SafeJSONArray nfl = sports.getJSONArray("nfl");
        SafeJSONArray rugby = sports.getJSONArray("rugby");
        SafeJSONArray soccer = sports.getJSONArray("soccer");
        SafeJSONArray tennis = sports.getJSONArray("tennis");

        Log.e("soccer","soccer = "+soccer);
        Log.e("tennis","tennis = "+tennis);
        Log.e("cricket","cricket = "+cricket);
        Log.e("rugby","rugby = "+rugby);
        Log.e("nfl","nfl = "+nfl);

        SafeJSONArray selectedArray = new SafeJSONArray();

        int length = 0;

        // Each sport block follows one pattern: a header row with sportsType 1 and a label, then
        // the items, numbered from 1 again in each sport.
        if (esports != null && esports.length() > 0) {
            SafeJSONObject obj1 = new SafeJSONObject();
            obj1.putInt("sportsType",1);
            obj1.putString("sports", "Esports");
            selectedArray.addJSONObject(obj1);

            // Here the header's length is this sport's item count stored as an int, whereas
            // addActiveTournament and addHistoryTournament store a "shown/total" string under the
            // same key.
            obj1.putInt("length", esports.length());
            for (int i = 0; i < esports.length(); i++) {
                SafeJSONObject esport = esports.getJSONObject(i);
                // Numbers restart per sport, so three esports items get 1, 2 and 3 and the first
                // American football item gets 1.
                esport.putInt("number", i + 1);
                selectedArray.addJSONObject(esport);
            }
        }

        if (americanFootball != null && americanFootball.length() > 0) {
            SafeJSONObject obj2 = new SafeJSONObject();
            obj2.putInt("sportsType",1);
            obj2.putString("sports", "American football");
            selectedArray.addJSONObject(obj2);

            obj2.putInt("length", americanFootball.length());

            for (int i = 0; i < americanFootball.length(); i++) {
                SafeJSONObject esport = americanFootball.getJSONObject(i);
                esport.putInt("number", i + 1);
                selectedArray.addJSONObject(esport);
            }
        }

        if (basketball != null && basketball.length() > 0) {
            SafeJSONObject obj3 = new SafeJSONObject();
            obj3.putInt("sportsType",1);
            obj3.putString("sports", "Basket ball");
            selectedArray.addJSONObject(obj3);

            obj3.putInt("length", basketball.length());

            for (int i = 0; i < basketball.length(); i++) {
                SafeJSONObject esport = basketball.getJSONObject(i);
                esport.putInt("number", i + 1);
                selectedArray.addJSONObject(esport);
            }
        }

        if (cricket != null && cricket.length() > 0) {
            SafeJSONObject obj4 = new SafeJSONObject();
            obj4.putInt("sportsType",1);
            obj4.putString("sports", "cricket");
            selectedArray.addJSONObject(obj4);

            obj4.putInt("length", cricket.length());

            for (int i = 0; i < cricket.length(); i++) {
                SafeJSONObject esport = cricket.getJSONObject(i);
                esport.putInt("number", i + 1);
                selectedArray.addJSONObject(esport);
            }
        }
        Log.e("selectedArrayCricket","selectedArray = "+selectedArray);

        if (nfl != null && nfl.length() > 0) {
            SafeJSONObject obj4 = new SafeJSONObject();
            obj4.putInt("sportsType",1);
            obj4.putString("sports", "nfl");
            selectedArray.addJSONObject(obj4);

            obj4.putInt("length", nfl.length());

            for (int i = 0; i < nfl.length(); i++) {
                SafeJSONObject esport = nfl.getJSONObject(i);
                esport.putInt("number", i + 1);
                selectedArray.addJSONObject(esport);
            }
        }

        if (rugby != null && rugby.length() > 0) {
            SafeJSONObject obj5 = new SafeJSONObject();
            obj5.putInt("sportsType",1);
            obj5.putString("sports", "rugby");
            selectedArray.addJSONObject(obj5);

            obj5.putInt("length", rugby.length());

            for (int i = 0; i < rugby.length(); i++) {
                SafeJSONObject esport = rugby.getJSONObject(i);
                esport.putInt("number", i + 1);
                selectedArray.addJSONObject(esport);
            }
        }

        if (soccer != null && soccer.length() > 0) {
            SafeJSONObject obj6 = new SafeJSONObject();
            obj6.putInt("sportsType",1);
            obj6.putString("sports", "soccer");
            selectedArray.addJSONObject(obj6);

            obj6.putInt("length", soccer.length());

            for (int i = 0; i < soccer.length(); i++) {
                SafeJSONObject esport = soccer.getJSONObject(i);
                esport.putInt("number", i + 1);
                selectedArray.addJSONObject(esport);
            }
        }
        Log.e("selectedArraySoccer","selectedArray = "+selectedArray);

        if (tennis != null && tennis.length() > 0) {
            SafeJSONObject obj7 = new SafeJSONObject();
            obj7.putInt("sportsType",1);
            obj7.putString("sports", "tennis");
            selectedArray.addJSONObject(obj7);

            obj7.putInt("length", tennis.length());

            for (int i = 0; i < tennis.length(); i++) {
                SafeJSONObject esport = tennis.getJSONObject(i);
                esport.putInt("number", i + 1);
                selectedArray.addJSONObject(esport);
            }
        }
        Log.e("selectedArrayTennis","selectedArray = "+selectedArray);

        // The total counts the items of every sport, and never counts header rows.
        // Example: 2 esports, 3 soccer and 4 tennis items give length 9.
        if (esports != null && esports.length() > 0) {
            length = length + esports.length();
        }

        if (americanFootball != null && americanFootball.length() > 0) {
            length = length + americanFootball.length();
        }

        if (basketball != null && basketball.length() > 0) {
            length = length + basketball.length();
        }

        if (cricket != null && cricket.length() > 0) {
            length = length + cricket.length();
        }

        if (nfl != null && nfl.length() > 0) {
            length = length + nfl.length();
        }

        if (rugby != null && rugby.length() > 0) {
            length = length + rugby.length();
        }

        if (soccer != null && soccer.length() > 0) {
            length = length + soccer.length();
        }


        if (tennis != null && tennis.length() > 0) {
            length = length + tennis.length();
        }

        // The total counts the items only, so it is smaller than the returned array's length by
        // the number of header rows.
        data.putInt("length", length);
        Logger.debug("length: " + length);
        return selectedArray;
    }

    /**
     * Builds the next page of active tournaments for one sport: the rows already shown (preData)
     * followed by the new page from data under the sportsType key. Lists are rebuilt without
     * header rows, because total is passed as 0.
     */
    public SafeJSONArray getActiveArray(SafeJSONArray preData, SafeJSONObject data, String sportsType,SafeJSONObject res)
    {

        SafeJSONArray esport = new SafeJSONArray();
        SafeJSONArray americanFootball = new SafeJSONArray();
        SafeJSONArray basketball = new SafeJSONArray();
        SafeJSONArray cricket = new SafeJSONArray();
        SafeJSONArray nfl = new SafeJSONArray();
        SafeJSONArray rugby = new SafeJSONArray();
        SafeJSONArray soccer = new SafeJSONArray();
        SafeJSONArray tennis = new SafeJSONArray();
        Logger.debug("isLoadMore:1 "+res.getBoolean("isLoadMore"));
        // A null preData means there is nothing to prepend, so the result holds just the new page.
        if(preData != null){
            for(int i=0;i<preData.length();i++) {
                SafeJSONObject data1 = preData.getJSONObject(i);
                // All rows go to the single bucket named by sportsType, so at most one bucket is
                // filled on any call.
                switch (sportsType) {
                    case "esports":
                        esport.addJSONObject(data1);
                        break;
                    case "american_football":
                        americanFootball.addJSONObject(data1);
                        break;
                    case "basketball":
                        basketball.addJSONObject(data1);
                        break;
                    case "cricket":
                        cricket.addJSONObject(data1);
                        break;
                    case "nfl":
                        nfl.addJSONObject(data1);
                        break;
                    case "rugby":
                        rugby.addJSONObject(data1);
                        break;
                    case "soccer":
                        soccer.addJSONObject(data1);
                        break;
                    case "tennis":
                        tennis.addJSONObject(data1);
                        break;
                }

            }
        }

        // data must hold an object under the sportsType key with a data array inside it.
        SafeJSONObject tempAobj = data.getJSONObject(sportsType);
        SafeJSONArray array = tempAobj.getJSONArray("data");
        // isLoadMore is only ever raised here and never cleared, so an empty page leaves whatever
        // value the caller set.
        if(array.length()>0){
            res.putBoolean("isLoadMore", true);
        }
        for(int i=0;i<array.length();i++)
        {
            SafeJSONObject obj1 = array.getJSONObject(i);
            switch (sportsType)
            {
                case "esports":
                    esport.addJSONObject(obj1);
                    break;
                case "american_football":
                    americanFootball.addJSONObject(obj1);
                    break;
                case "basketball":
                    basketball.addJSONObject(obj1);
                    break;
                case "cricket":
                    cricket.addJSONObject(obj1);
                    break;
                case "nfl":
                    nfl.addJSONObject(obj1);
                    break;
                case "rugby":
                    rugby.addJSONObject(obj1);
                    break;
                case "soccer":
                    soccer.addJSONObject(obj1);
                    break;
                case "tennis":
                    tennis.addJSONObject(obj1);
                    break;
            }
        }

        Logger.debug("isLoadMore:2 "+res.getBoolean("isLoadMore")+" ["+res.getInt("page")+"]");
        SafeJSONArray selectedArray = new SafeJSONArray();
        // Numbering runs over the merged list: 10 earlier rows plus 8 new ones are numbered 1 to
        // 18.
        addActiveTournament(selectedArray, esport, "Esports", 0);
        addActiveTournament(selectedArray, soccer, "Soccer", 0);
        addActiveTournament(selectedArray, tennis, "Tennis", 0);
        addActiveTournament(selectedArray, cricket, "Cricket", 0);
        addActiveTournament(selectedArray, americanFootball, "American football", 0);
        addActiveTournament(selectedArray, rugby, "Rugby", 0);
        addActiveTournament(selectedArray, basketball, "Basket ball", 0);

        return selectedArray;
    }

    /**
     * Builds the first view of active tournaments across sports, reading each present key's data
     * array and its total, and emitting them in the order Esports, Soccer, Tennis, Cricket,
     * American football, Rugby, Basket ball.
     */
    public SafeJSONArray getActiveArray2(SafeJSONObject data)
    {
        SafeJSONArray americanFootball = null;
        int total1 = 0;
        if (data.has("american_football")) {
            // total is the count reported in the response and can exceed the number of items in
            // data; it feeds the header's "shown/total" text.
            total1 = data.getJSONObject("american_football").getInt("total");
            americanFootball = data.getJSONObject("american_football").getJSONArray("data");
        }

        SafeJSONArray basketball = null;
        int total2 = 0;
        if (data.has("basketball")) {
            total2 = data.getJSONObject("basketball").getInt("total");
            basketball = data.getJSONObject("basketball").getJSONArray("data");
        }

        SafeJSONArray cricket = null;
        int total3 = 0;
        if (data.has("cricket")) {
            total3 = data.getJSONObject("cricket").getInt("total");
            cricket = data.getJSONObject("cricket").getJSONArray("data");
        }

        SafeJSONArray rugby = null;
        int total5 = 0;
        if (data.has("rugby")) {
            total5 = data.getJSONObject("rugby").getInt("total");
            rugby = data.getJSONObject("rugby").getJSONArray("data");
        }

        SafeJSONArray soccer = null;
        int total6 = 0;
        if (data.has("soccer")) {
            total6 = data.getJSONObject("soccer").getInt("total");
            soccer = data.getJSONObject("soccer").getJSONArray("data");
        }

        SafeJSONArray tennis = null;
        int total7 = 0;
        if (data.has("tennis")) {
            total7 = data.getJSONObject("tennis").getInt("total");
            tennis = data.getJSONObject("tennis").getJSONArray("data");
        }

        SafeJSONArray esport = null;
        int total8 = 0;
        if (data.has("esports")) {
            total8 = data.getJSONObject("esports").getInt("total");
            esport = data.getJSONObject("esports").getJSONArray("data");
        }

        // A sport whose key is absent stays null and adds no rows; one with items but a total of 0
        // adds its items without a header.
        SafeJSONArray selectedArray = new SafeJSONArray();
        addActiveTournament(selectedArray, esport, "Esports", total8);
        addActiveTournament(selectedArray, soccer, "Soccer", total6);
        addActiveTournament(selectedArray, tennis, "Tennis", total7);
        addActiveTournament(selectedArray, cricket, "Cricket", total3);
        addActiveTournament(selectedArray, americanFootball, "American football", total1);
        addActiveTournament(selectedArray, rugby, "Rugby", total5);
        addActiveTournament(selectedArray, basketball, "Basket ball", total2);

        return selectedArray;
    }

    /**
     * Same merge as getActiveArray, applied to history: earlier rows plus the new page for one
     * sport, renumbered from 1.
     */
    public SafeJSONArray getHistoryArray(SafeJSONArray preData, SafeJSONObject data, String sportsType, int total,SafeJSONObject res) {

        SafeJSONArray esport = new SafeJSONArray();
        SafeJSONArray americanFootball = new SafeJSONArray();
        SafeJSONArray basketball = new SafeJSONArray();
        SafeJSONArray cricket = new SafeJSONArray();
        SafeJSONArray nfl = new SafeJSONArray();
        SafeJSONArray rugby = new SafeJSONArray();
        SafeJSONArray soccer = new SafeJSONArray();
        SafeJSONArray tennis = new SafeJSONArray();

        if(preData != null){
            for(int i=0;i<preData.length();i++) {
                SafeJSONObject data1 = preData.getJSONObject(i);
                switch (sportsType) {
                    case "esports":
                        esport.addJSONObject(data1);
                        break;
                    case "american_football":
                        americanFootball.addJSONObject(data1);
                        break;
                    case "basketball":
                        basketball.addJSONObject(data1);
                        break;
                    case "cricket":
                        cricket.addJSONObject(data1);
                        break;
                    case "nfl":
                        nfl.addJSONObject(data1);
                        break;
                    case "rugby":
                        rugby.addJSONObject(data1);
                        break;
                    case "soccer":
                        soccer.addJSONObject(data1);
                        break;
                    case "tennis":
                        tennis.addJSONObject(data1);
                        break;
                }

            }
        }

        SafeJSONObject tempAobj = data.getJSONObject(sportsType);
        SafeJSONArray array = tempAobj.getJSONArray("data");

        if(array.length()>0){
            res.putBoolean("isLoadMore", true);
        }

        for(int i=0;i<array.length();i++)
        {
            SafeJSONObject obj1 = array.getJSONObject(i);
            switch (sportsType)
            {
                case "esports":
                    esport.addJSONObject(obj1);
                    break;
                case "american_football":
                    americanFootball.addJSONObject(obj1);
                    break;
                case "basketball":
                    basketball.addJSONObject(obj1);
                    break;
                case "cricket":
                    cricket.addJSONObject(obj1);
                    break;
                case "nfl":
                    nfl.addJSONObject(obj1);
                    break;
                case "rugby":
                    rugby.addJSONObject(obj1);
                    break;
                case "soccer":
                    soccer.addJSONObject(obj1);
                    break;
                case "tennis":
                    tennis.addJSONObject(obj1);
                    break;
            }
        }

        SafeJSONArray selectedArray = new SafeJSONArray();
        // Only the requested sport's block is emitted; with total 0, addHistoryTournament adds
        // neither a header nor a trailing total row.
        switch (sportsType) {
            case "esports":
                addHistoryTournament(selectedArray, esport, "Esports", 0);
                break;
            case "american_football":
                addHistoryTournament(selectedArray, americanFootball, "American football", 0);
                break;
            case "basketball":
                addHistoryTournament(selectedArray, basketball, "Basket ball", 0);
                break;
            case "cricket":
                addHistoryTournament(selectedArray, cricket, "Cricket", 0);
                break;
            case "rugby":
                addHistoryTournament(selectedArray, rugby, "Rugby", 0);
                break;
            case "soccer":
                addHistoryTournament(selectedArray, soccer, "Soccer", 0);
                break;
            case "tennis":
                addHistoryTournament(selectedArray, tennis, "Tennis", 0);
                break;
        }

        return selectedArray;
    }

    /**
     * History counterpart of getActiveArray2: same keys, same order, with addHistoryTournament
     * adding a trailing total row for sports whose total exceeds 5.
     */
    public SafeJSONArray getHistoryArray2(SafeJSONObject data)
    {
        SafeJSONArray americanFootball = null;
        int total1 = 0;
        if (data.has("american_football")) {
            total1 = data.getJSONObject("american_football").getInt("total");
            americanFootball = data.getJSONObject("american_football").getJSONArray("data");
        }

        SafeJSONArray basketball = null;
        int total2 = 0;
        if (data.has("basketball")) {
            total2 = data.getJSONObject("basketball").getInt("total");
            basketball = data.getJSONObject("basketball").getJSONArray("data");
        }

        SafeJSONArray cricket = null;
        int total3 = 0;
        if (data.has("cricket")) {
            total3 = data.getJSONObject("cricket").getInt("total");
            cricket = data.getJSONObject("cricket").getJSONArray("data");
        }

        SafeJSONArray rugby = null;
        int total5 = 0;
        if (data.has("rugby")) {
            total5 = data.getJSONObject("rugby").getInt("total");
            rugby = data.getJSONObject("rugby").getJSONArray("data");
        }

        SafeJSONArray soccer = null;
        int total6 = 0;
        if (data.has("soccer")) {
            total6 = data.getJSONObject("soccer").getInt("total");
            soccer = data.getJSONObject("soccer").getJSONArray("data");
        }

        SafeJSONArray tennis = null;
        int total7 = 0;
        if (data.has("tennis")) {
            total7 = data.getJSONObject("tennis").getInt("total");
            tennis = data.getJSONObject("tennis").getJSONArray("data");
        }

        SafeJSONArray esport = null;
        int total8 = 0;
        if (data.has("esports")) {
            total8 = data.getJSONObject("esports").getInt("total");
            esport = data.getJSONObject("esports").getJSONArray("data");
        }

        SafeJSONArray selectedArray = new SafeJSONArray();
        addHistoryTournament(selectedArray, esport, "Esports", total8);
        addHistoryTournament(selectedArray, soccer, "Soccer", total6);
        addHistoryTournament(selectedArray, tennis, "Tennis", total7);
        addHistoryTournament(selectedArray, cricket, "Cricket", total3);
        addHistoryTournament(selectedArray, americanFootball, "American football", total1);
        addHistoryTournament(selectedArray, rugby, "Rugby", total5);
        addHistoryTournament(selectedArray, basketball, "Basket ball", total2);

        return selectedArray;
    }

    /**
     * Appends one sport's block to selectedArray: a header when total is positive, then every item
     * stamped with its 1-based position. A null or empty array adds nothing, even when total is
     * positive.
     */
    private void addActiveTournament(SafeJSONArray selectedArray, SafeJSONArray array, String sports, int total)
    {
        if (array != null && array.length() > 0) {
            if(total>0) {
                SafeJSONObject obj = new SafeJSONObject();
                obj.putInt("sportsType",1);
                obj.putString("sports", sports);
                // Shown count over reported total, e.g. 5 items with total 12 give "5/12".
                obj.putString("length", array.length()+"/"+total);
                selectedArray.addJSONObject(obj);
            }
            for (int j = 0; j < array.length(); j++) {
                SafeJSONObject esport = array.getJSONObject(j);
                // The number is written into the item object taken from the input array before it
                // is appended.
                esport.putInt("number", j+1);
                selectedArray.addJSONObject(esport);
            }
        }
    }

    /**
     * Same block as addActiveTournament, plus a trailing row with sportsType 3 when total exceeds
     * 5.
     */
    private void addHistoryTournament(SafeJSONArray selectedArray, SafeJSONArray array, String sports, int total)
    {
        if (array != null && array.length() > 0) {
            if(total>0) {
                SafeJSONObject obj = new SafeJSONObject();
                obj.putInt("sportsType", 1);
                obj.putString("sports", sports);
                obj.putString("length", array.length()+"/"+total);
                selectedArray.addJSONObject(obj);
            }
            for (int j = 0; j < array.length(); j++) {
                SafeJSONObject esport = array.getJSONObject(j);
                esport.putInt("number", j+1);
                selectedArray.addJSONObject(esport);
            }
            // The trailing row depends only on total, not on how many items are shown: total 6
            // with all 6 items present still gets it, and total 5 never does.
            if(total > 5) {
                SafeJSONObject obj2 = new SafeJSONObject();
                obj2.putInt("sportsType",3);
                // The trailing row copies the sport key from the first item's sports field and
                // keeps the display label under sportsName.
                obj2.putString("sports", array.getJSONObject(0).getString("sports"));
                obj2.putString("sportsName", sports);
                obj2.putInt("total", total);
                selectedArray.addJSONObject(obj2);
            }
        }
    }

    /**
     * Keeps the items whose finish_date is at or before the moment 14 days ago; items with
     * unparseable dates are left out.
     */
    private SafeJSONArray pastTwoWeeksArray(SafeJSONArray array)
    {
        SafeJSONArray pastTwoWeelArray = new SafeJSONArray();
        Calendar c = GregorianCalendar.getInstance();
        // The cutoff keeps the current time of day, so an item finished 14 days ago counts only if
        // its time of day is not later than now.
        c.add(Calendar.DAY_OF_MONTH, -14);
        Date  d = c.getTime();

        for(int j=0;j<array.length();j++)
        {
            SafeJSONObject esport = array.getJSONObject(j);
            String startTime = esport.getString("finish_date");
            try {
                Date gameDate = startTimeFormat.parse(startTime);
                // An item finished 15 days ago is kept and one finished 13 days ago is dropped; an
                // exactly equal timestamp is kept.
                if (gameDate.compareTo(d) == 0
                        || gameDate.before(d)) {
                    pastTwoWeelArray.addJSONObject(esport);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return pastTwoWeelArray;
    }

    /**
     * Keeps the items whose finish day falls 7 to 13 days before today, comparing calendar days as
     * formatted text.
     */
    private SafeJSONArray lastWeekArray(SafeJSONArray array)
    {
        SafeJSONArray lastWeelArray = new SafeJSONArray();

        for(int j=0;j<array.length();j++)
        {
            SafeJSONObject esport = array.getJSONObject(j);
            String startTime = esport.getString("finish_date");

            Calendar c = GregorianCalendar.getInstance();
            // A fresh calendar per item starts the window 7 days back, and each later step moves
            // it one more day back.
            c.add(Calendar.DAY_OF_MONTH, -7);

            // Seven steps cover the days 7 through 13 before today; an item finished 6 days ago
            // matches none of them.
            for (int i = 1; i <= 7; i++) {
                Date d2 = c.getTime();
                String pastdate = dayFormat.format(d2);
                try {
                    Date gameDate = startTimeFormat.parse(startTime);
                    String gamedate = dayFormat.format(gameDate);
                    // An item has a single finish day, so it matches at most one step and is added
                    // at most once.
                    if (pastdate.equalsIgnoreCase(gamedate)) {
                        lastWeelArray.addJSONObject(esport);
                    }
                } catch (ParseException e) {
                    // The parse runs again on each step, so an unreadable date prints a stack
                    // trace seven times and the item is never added.
                    e.printStackTrace();
                }
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        return lastWeelArray;
    }

    /**
     * Keeps the items whose finish day is today or one of the six days before it, using the same
     * day-string comparison as lastWeekArray.
     */
    private SafeJSONArray thisWeekArray(SafeJSONArray array)
    {
        SafeJSONArray thisWeekArray = new SafeJSONArray();

        for(int j=0;j<array.length();j++)
        {
            SafeJSONObject esport = array.getJSONObject(j);
            String startTime = esport.getString("finish_date");

            Calendar c = GregorianCalendar.getInstance();
            // Starting at today and stepping back six times covers days 0 through 6, so this
            // window ends exactly where lastWeekArray's begins.
            for (int i = 1; i <= 7; i++) {
                Date d2 = c.getTime();
                String pastdate = dayFormat.format(d2);
                try {
                    Date gameDate = startTimeFormat.parse(startTime);
                    String gamedate = dayFormat.format(gameDate);
                    if (pastdate.equalsIgnoreCase(gamedate)) {
                        thisWeekArray.addJSONObject(esport);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        return thisWeekArray;
    }
}
