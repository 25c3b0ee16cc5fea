/*
 * Holds the persisted state of the game in a preference-backed store named "game", behind one
 * lazily created shared instance. That state is the current level, the score, a purchase counter
 * per level, twelve house slots and a set of daily task counters. The constructor rebuilds the
 * in-memory RoleConfig and House arrays from stored keys. Each change (buying, selling, placing,
 * score updates) writes the matching key back and then notifies the registered score, house, level
 * or countdown listeners. Daily counters are bumped through incrementCounter and read through
 * getters that first call checkTaskReset, so a stored task day that is no longer today zeroes them
 * all.
 */
package net.caltano.conf.game;

import android.content.Context;
import android.util.Log;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.PrefModel;
import net.caltano.json.JsonProperty;
import net.caltano.ui.BaseActivity;

/**
 * 游戏状态存储
 */
public class GameContext extends PrefModel {

    /**
     * Created on first getInstance; clear() drops it so the next getInstance reruns the
     * constructor against the cleared store.
     */
    private static GameContext instance;
    /**
     * Seconds since the stored offline stamp, set by checkOffline and capped there at 7200.
     */
    private int offlineSeconds = 0;
    /**
     * Last remaining-seconds value sent to countdown listeners, or -1 when no boost runs; it keeps
     * getAccelerateCountdown from announcing the same second twice.
     */
    private int lastCountdown = -1;
    /**
     * Wall-clock milliseconds at which the boost ends; 0 means no boost.
     */
    private long accelerateEndTime = 0;
    private Context appContext;
    /**
     * Day the daily counters were last zeroed, compared with today by checkTaskReset.
     */
    private Date taskDate;

    public interface ScoreListener {
        void onScoreChanged(double score, double delta);
    }

    public interface HouseListener {
        void onHouseChanged(int slot, int action);
    }

    public interface CountdownListener {
        void onCountdown(int second);
    }

    public interface LevelListener {
        void onLevelChanged(int level);
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static GameContext getInstance(Context context){
        if (instance == null) {
            instance = new GameContext(context);
        }
        return instance;
    }

    @Override
    public void clear() {
        super.clear();
        GameContext.instance = null;
    }

    private GameContext(Context context) {
        super(context, "game");
        appContext = context.getApplicationContext();
        String[] names = AppConfig.getNames();
        // Sized by the name list; index 0 stays null so level n maps to roleConfigs[n], which is
        // why getItemCount subtracts one.
        roleConfigs = new RoleConfig[names.length];
        initValue("level", 1);
        int level = getLevel();
        for (int i = 1; i < roleConfigs.length; i++) {
            RoleConfig roleConfig = new RoleConfig();
            roleConfig.init(context, i);
            roleConfig.setName(names[i]);
            // Counters are loaded only for levels already reached; higher levels keep the zero set
            // by init, so their price stays at base.
            if (i <= level) {
                String counterName = "level_counter_" + i;
                initValue(counterName, 0);
                roleConfig.setCounter(getInt(counterName));
            }
            roleConfigs[i] = roleConfig;
        }
        initValue("score", 4000d);
        score = getDouble("score");
        // houses is already allocated here because field initializers run before the constructor
        // body, even though the fields are declared further down.
        for (int i = 0; i < houses.length; i++) {
            String houseKey = "house_" + i;
            initValue(houseKey, -1);
            Integer houseLevel = getInt(houseKey);
            // Stored values of -1 or 0 leave the slot null.
            if (houseLevel > 0) {
                House house = new House();
                house.setLevel(houseLevel);
                house.setSlot(i);
                houses[i] = house;
            }
        }
        // task_time is stored in epoch seconds, hence the multiplication by 1000 below; a missing
        // key starts a new task day at once.
        Integer taskTime = getInt("task_time");
        if (taskTime == null) {
            resetTaskCounter();
            Log.d("GameContext","resetTaskCounter by null");
        } else{
            taskDate = new Date( taskTime * 1000L);
            if (!DateUtils.isSameDay(taskDate)) {
                Log.d("GameContext", "resetTaskCounter by "+taskDate);
                resetTaskCounter();
            }
        }

    }

    private final RoleConfig[] roleConfigs;
    /**
     * Fixed board of 12 slots; null means empty.
     */
    private final House[] houses = new House[12];
    private Double score;

    private List<LevelListener> levelListeners = new ArrayList<>();
    private List<HouseListener> houseListeners = new ArrayList<>();
    private List<ScoreListener> scoreListeners = new ArrayList<>();
    private List<CountdownListener> countdownListeners = new ArrayList<>();

    private void notifyCountdown(int time) {
        for (int i = 0; i < countdownListeners.size(); i++) {
            countdownListeners.get(i).onCountdown(time);
        }
    }

    private void notifyLevelChanged() {
        // Every level change also counts toward the daily new_level task, and listeners receive
        // the already-stored level through getLevel.
        incrementCounter("new_level");
        for (int i = 0; i < levelListeners.size(); i++) {
            levelListeners.get(i).onLevelChanged(getLevel());
        }
    }

    private void notifyHouseChanged(int slot,int action) {
        for (int i = 0; i < houseListeners.size(); i++) {
            houseListeners.get(i).onHouseChanged(slot,action);
        }

    }

    private void notifyScoreChanged(double delta) {
        for (int i = 0; i < scoreListeners.size(); i++) {
            scoreListeners.get(i).onScoreChanged(score,delta);
        }
    }

    /**
     * 等级解锁，权重小于等于的物品是已经解锁的
     * @param level 待判断等级
     * @return 是否已经解锁
     */
    public boolean isLevelUnlocked(int level) {
        int maxLevel = getLevel();
        if (level == 1) {
            return true;
        }
        // The gap between the current level and the highest buyable level widens with progress: at
        // level 8 levels up to 4 pass (4+3<8), at level 5 up to 2, at level 4 up to 2, at levels 2
        // or 3 only level 1.
        if (maxLevel > 6) {
            return level + 3 < maxLevel;
        } else if (maxLevel > 4) {
            return level + 2 < maxLevel;
        } else if (maxLevel > 2) {
            return level + 1 < maxLevel;
        } else {
            return level < maxLevel;
        }

    }

    public boolean isSlotUnlocked(int slot) {
        int maxLevel = getLevel();
        if (slot == 1) {
            return true;
        }
        // Slot 1 always passes; above level 4 a slot needs slot+1 < level (level 6 allows 0 to 4),
        // otherwise slot < level (level 3 allows 0 to 2).
        if (getLevel() > 4) {
            return slot + 1 < maxLevel;
        } else {
            return slot < maxLevel;
        }
    }

    public void removeHouseListener(HouseListener houseListener) {
        houseListeners.remove(houseListener);
    }

    public void clearAccelerate() {
        // Only bumps the daily accelerate_reward counter; the boost end time is left as is.
        incrementCounter("accelerate_reward");
    }

    public void startAccelerate(long durationMillis) {
        // getAccelerateCountdown counts only 1 to 299 remaining seconds as active, so a duration
        // of 300000 ms or more is cleared on the next check.
        accelerateEndTime = System.currentTimeMillis() + durationMillis;
    }

    public void removeScoreListener(ScoreListener scoreListener) {
        scoreListeners.remove(scoreListener);
    }

    //购买花费
    public boolean purchaseHouseWithScore(int level) {
        boolean bought = false;
        // The free slot is checked before the price, so a full board reports fullness even when
        // the score is also short.
        int slot = findEmptyHouseSlot();
        if(slot != -1){
            RoleConfig roleConfig = getRoleConfig(level);
            if (score >= roleConfig.getPrice()) {
                House house = new House();
                house.setLevel(level);
                // Charged at the current price before upgrade raises it by 7%: a level-1 house at
                // counter 0 costs 100, the next one 107.
                addScore(-roleConfig.getPrice());
                roleConfig.upgrade();
                // Action 2 marks a purchase; placeHouse turns it into 12 if this level is above
                // the current one.
                placeHouse(house,slot, 2);
                // Persists the new counter so the raised price survives a restart.
                setValue("level_counter_" + level, roleConfig.getCounter());
                // Counts toward the daily full task when this purchase took the last free slot.
                if(findEmptyHouseSlot() == -1){
                    incrementCounter("full");
                }
                bought = true;
            } else {
                BaseActivity.showToast("福气值不足");
            }
        }
        else{
            BaseActivity.showToast("你的猪屋满了，请合成或回收");
        }
        return bought;
    }

    public void buyHouse(int level){
        if(purchaseHouseWithScore(level)){
            // Only successful score purchases count toward the daily buy task.
            incrementCounter("buy");
        }
    }

    public double getIncomeRate() {
        double income = 0;
        for (int i = 0; i < houses.length; i++) {
            House house = houses[i];
            if (house != null && house.getLevel() > 0) {
                income += house.getIncome();
            }

        }
        // Divides by 5 normally and by 1 during a boost, so a board earning 100 shows 20, or 100
        // while boosted; the call also drives countdown notifications.
        return income/getAccelerateCountdown();
    }

    public String getIncomeRateText() {
        return FormatUtils.formatCount(getIncomeRate());
    }

    public String getCounterString() {
        final StringBuilder counters = new StringBuilder();
        int level = getLevel();
        // Builds a comma list of counters for levels 1 up to the current level, e.g. "2,1,0" at
        // level 3; the current level must stay below roleConfigs.length.
        for (int i = 1; i <= level; i++) {
            if (i > 1) {
                counters.append(",");
            }
            counters.append(roleConfigs[i].getCounter());
        }
        return counters.toString();
    }

    public int getItemCount() {
        // Index 0 of roleConfigs is unused.
        return roleConfigs.length - 1;
    }

    public boolean checkOffline() {
        int oldTime = getInt("time_offline", -1);
        int currentTime = (int) (System.currentTimeMillis() / 1000L);
        // With no stamp oldTime is -1 and false is returned. A stamp 3 hours old gives 10800
        // seconds, capped to 7200, and returns true; one 5 minutes old returns false with
        // offlineSeconds left at 300.
        offlineSeconds = currentTime - oldTime;
        if (oldTime > 0) {
            if (offlineSeconds > 10 * 60) {
                // 10分钟以上离线收益
                if (offlineSeconds > 2 * 60 * 60) {
                    //最大离线2小时收益
                    offlineSeconds = 2 * 60 * 60;
                }
                //有离线收益
                return true;
            }
        }
        return false;
    }

    public boolean isOffline(){
        return getInt("time_offline", -1) > 0;
    }

    public void setOffline(boolean offline) {
        if(offline){
            // Stamped in epoch seconds, the unit checkOffline compares against.
            setValue("time_offline", DateUtils.currentSeconds());
        }
        else{
            remove("time_offline");
        }
    }

    public void buyHouseWithPoints(int level) {
        int slot = findEmptyHouseSlot();
        if(slot != -1){
            // Unlike purchaseHouseWithScore nothing is charged and the counter is not upgraded, so
            // the stored counter and price stay the same; the purchase counts toward
            // points_buy_counter instead of buy.
            RoleConfig roleConfig = getRoleConfig(level);
            House house = new House();
            house.setLevel(level);
            placeHouse(house,slot, 2);
            setValue("level_counter_" + level, roleConfig.getCounter());
            setValue("points_buy_counter", getPointsBuyCount()+1);
        }
        else{
            BaseActivity.showToast("你的猪屋满了，请合成或回收");
        }
    }

    public String getScoreText() {
        return FormatUtils.formatCount(getScore());
    }

    public House getHouse(int index) {
        // Out-of-range indexes return null, the same as empty slots.
        if (index >= 0 && index < houses.length) {
            return houses[index];
        }
        return null;
    }

    public RoleConfig getRoleConfig(int level) {
        // Level 0 and levels at or above roleConfigs.length return null.
        if (level > 0 && level < roleConfigs.length) {
            return roleConfigs[level];
        }
        return null;
    }

    public void addFastBuyReward() {
        incrementCounter("fast_buy_reward");
    }

    //离线收益

    public void addOfflineReward() {
        incrementCounter("offline_reward");
    }

    public void sellHouse(int index) {
        // The house is read before the slot is cleared because its level sets the refund; the
        // index must hold a house.
        House house = getHouse(index);
        houses[index] = null;
        setValue("house_"+index,-1);
        // The refund is the level's base reward, not the price paid.
        addScore(getRoleConfig(house.getLevel()).getBaseReward());
        incrementCounter("sale");
        // Action 1 marks a sale.
        notifyHouseChanged(index, 1);
    }

    public void checkTaskReset(){
        // Runs when DateUtils.isSameDay(taskDate) is false, so counters roll over on the first
        // call of a new day.
        if (!DateUtils.isSameDay(taskDate)) {
            resetTaskCounter();
        }
    }

    private void resetTaskCounter() {
        // Zeroes all nine daily counters and stamps the new day both in memory and in storage, in
        // seconds to match the constructor's read.
        taskDate = new Date();
        setValue("task_time", (int)(System.currentTimeMillis()/1000));
        setValue("new_level", 0);
        setValue("combine", 0);
        setValue("full", 0);
        setValue("buy", 0);
        setValue("sale", 0);
        setValue("fast_buy_reward", 0);
        setValue("offline_reward", 0);
        setValue("accelerate_reward", 0);
        setValue("points_buy_counter", 0);
        Log.d("GameContext","resetTaskCounter");
    }

    private void incrementCounter(String task) {
        // Reset first so a stale counter is zeroed before counting: a sale count of 2 from
        // yesterday becomes 1, not 3. A missing key counts as 0.
        checkTaskReset();
        Integer count = getInt(task);
        if (count == null) {
            count = 0;
        }
        count++;
        setValue(task, count);
    }

    public Integer getNewLevelCount() {
        // Like every daily getter below, this resets first so a previous day's value is never
        // returned.
        checkTaskReset();
        return getInt("new_level");
    }

    public Integer getOfflineReward() {
        checkTaskReset();
        return getInt("offline_reward",0);
    }

    public int getOfflineSeconds() {
        return offlineSeconds;
    }

    public Integer getSaleCount() {
        checkTaskReset();
        return getInt("sale");
    }

    public double getScore() {
        return score;
    }

    public int getAccelerateCountdown() {
        if(accelerateEndTime != 0){
            // The remaining milliseconds are truncated to whole seconds, e.g. 90.5 s left gives
            // 90.
            int countdown = (int) (accelerateEndTime-System.currentTimeMillis())/1000;
            // Only 1 to 299 counts as active: listeners hear each new value once, and the income
            // divisor 1 is returned.
            if(countdown > 0 && countdown < 300){
                if(lastCountdown != countdown){
                    lastCountdown = countdown;
                    notifyCountdown(lastCountdown);
                    Log.d("GameContext", "mLastAccelerateCountdown"+countdown);
                }
                return 1;
            }else{
                // On expiry the boost is cleared and listeners get -1 once; with accelerateEndTime
                // at 0, later calls skip this block.
                lastCountdown = -1;
                accelerateEndTime = 0;
                notifyCountdown(lastCountdown);
            }
        }
        // Normal divisor used by getIncomeRate.
        return 5;
    }

    //添加分数
    public void addScore(double d) {
        // A negative d charges a purchase; the store and the listeners get the same delta.
        score += d;
        setValue("score",score);
        notifyScoreChanged(d);
    }

    //添加分数
    public void addScore(int i) {
        score += i;
        setValue("score",score);
        notifyScoreChanged(i);
    }

    public int findBestValueLevel() {
        // The search starts seven levels below the current one, but not below 1. It climbs while
        // levels stay unlocked, which ends because only level 1 or levels below the current one
        // pass.
        int level = getLevel()-7;
        level = level>1?level:1;
        int result = level;
        double bestRate = Double.MAX_VALUE;
        while (isLevelUnlocked(level)) {
            // Price per unit of 2^level: unbought levels 3 and 4 give about 6493/8≈812 and
            // 17272/16≈1080, so level 3 wins; with >= a tie goes to the higher level.
            double rate = getRoleConfig(level).getPrice() / Math.pow(2, level);
            Log.d("GameContext","level"+level+">>rate"+bestRate+">>"+rate);
            if (bestRate >= rate) {
                bestRate = rate;
                result = level;
            }
            level++;
        }
        return result;
    }

    public void addHouseListener(HouseListener houseListener) {
        if (!houseListeners.contains(houseListener)) {
            houseListeners.add(houseListener);
        }
    }

    public void addScoreListener(ScoreListener scoreListener) {
        if(!scoreListeners.contains(scoreListener)){
            // A new listener first receives the current score with delta 0 so it starts in sync;
            // duplicates are ignored.
            scoreListener.onScoreChanged(getScore(), 0d);
            scoreListeners.add(scoreListener);
        }
    }

    public void placeHouse(House house, int index, int action) {
        String key = "house_"+index;
        if(house != null) {
            house.setSlot(index);
            // A house above the current level raises the stored level, counts new_level through
            // notifyLevelChanged, and turns the action into 12 before the house listeners hear it.
            if (house.getLevel() > getLevel()) {
                //升级
                setValue("level", house.getLevel());
                notifyLevelChanged();
                action = 12;
            }
            setValue(key, house.getLevel());
        }
        else {
            // A null house empties the slot and stores -1.
            setValue(key, -1);
        }
        houses[index] = house;
        notifyHouseChanged(index, action);
        //合成或升级
        if(action == 7 || action == 12){
            incrementCounter("combine");
        }
    }

    public void addLevelListener(LevelListener levelListener) {
        if (!levelListeners.contains(levelListener)) {
            levelListeners.add(levelListener);
        }
    }

    public void addCountdownListener(CountdownListener countdownListener) {
        if (!countdownListeners.contains(countdownListener)) {
            countdownListeners.add(countdownListener);
        }
    }

    public void removeCountdownListener(CountdownListener countdownListener) {
        countdownListeners.remove(countdownListener);
    }

    public void removeHouse(House house) {
        // Action 11 marks a removal; the house's own slot selects the index.
        placeHouse(null,house.getSlot(), 11);
    }

    public void removeLevelListener(LevelListener levelListener) {
        levelListeners.remove(levelListener);
    }

    public int getHouseCount() {
        return houses.length;
    }

    public String getHouseStatus() {
        // Comma list of the 12 slot levels with -1 for empty slots, the format restoreHouseStatus
        // reads back.
        StringBuilder houseStatus = new StringBuilder();
        for (int i = 0; i < houses.length; i++) {
            if (i > 0) {
                houseStatus.append(",");
            }
            houseStatus.append(houses[i] == null ? -1 : houses[i].getLevel());
        }
        return houseStatus.toString();
    }

    public int getLevel() {
        // Returns 0 only when the key is missing; the constructor seeds 1.
        return getInt("level", 0);
    }

    public int getBestLevel() {
        int maxLevel = getLevel();
        // Scans down for the highest unlocked level, e.g. 4 at level 8; falls back to 1.
        for (int i = maxLevel; i > 0; i--) {
            if (isLevelUnlocked(i)) {
                return i;
            }
        }
        return 1;
    }

    public Integer getCombineCount() {
        checkTaskReset();
        return getInt("combine");
    }

    public Integer getFullCount() {
        checkTaskReset();
        return getInt("full");
    }

    public Integer getAccelerateReward() {
        checkTaskReset();
        return getInt("accelerate_reward",0);
    }

    public Integer getBuyCount() {
        checkTaskReset();
        return getInt("buy");
    }

    public Integer getFastBuyReward() {
        checkTaskReset();
        return getInt("fast_buy_reward",0);
    }

    public int getPointsBuyCount() {
        checkTaskReset();
        return getInt("points_buy_counter",0);
    }

    public int findEmptyHouseSlot() {
        // Lowest empty index, or -1 when all 12 slots are taken.
        for (int i = 0; i < houses.length; i++) {
            if (houses[i] == null) {
                return i;
            }
        }
        return -1;
    }

    @JsonProperty("game_level")
    public void setLevel(int level){
        // Stored without checks and counted toward the new_level task.
        setValue("level", level);
        notifyLevelChanged();
    }

    @JsonProperty("game_score")
    public void setScore(double score){
        this.score = score;
        // The score is set directly, then addScore(0) persists it and notifies with delta 0.
        addScore(0d);
    }

    @JsonProperty("game_store")
    public void restoreStoreStatus(String storeStatus){
        String[] stores = storeStatus.split(",");
        // Entry i maps to level i and entry 0 is skipped. Only positive counters are applied, so a
        // 0 keeps the current counter. A non-numeric entry throws NumberFormatException, and the
        // entry count must not exceed roleConfigs.length.
        for (int i = 1; i < stores.length; i++) {
            Integer counter = Integer.valueOf(stores[i]);
            if (counter > 0) {
                roleConfigs[i].setCounter(counter);
                setValue("level_counter_"+i ,counter);
            }
        }
    }

    @JsonProperty("game_house")
    public void restoreHouseStatus(String houseStatus){
        // The local array shadows the field, hence this.houses below; at most 12 entries fit.
        String[] houses = houseStatus.split(",");
        for (int i = 0; i < houses.length; i++) {
            Integer level = Integer.valueOf(houses[i]);
            // Non-positive levels empty the slot; every slot is announced to listeners with action
            // 0.
            if(level>0) {
                House house = new House();
                house.setLevel(level);
                house.setSlot(i);
                this.houses[i] = house;
                setValue("house_" + i, level);
            }
            else{
                this.houses[i] = null;
                setValue("house_" + i, -1);
            }
            notifyHouseChanged(i, 0);
        }
    }
}
