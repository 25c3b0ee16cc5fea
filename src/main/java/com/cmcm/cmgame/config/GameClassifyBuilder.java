/*
 * Turns a flat game list and a category tab model into one flattened node list for a two-level
 * list view, where each category gives a title node (type 1) followed by its game nodes (type 2).
 * build() first indexes games by name, then fills per-category maps and records the order in which
 * category ids first appear. buildNodes() walks that order to emit the result, so it reads only
 * what build() has stored and must run after it.
 */
package com.cmcm.cmgame.config;

import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.CmGameCategoryInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabInfo;
import com.cmcm.cmgame.gamedata.bean.GameClassifyNode;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.helper.GlobalState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the two-level list data of category titles and their games.
 */
public class GameClassifyBuilder {
    /**
     * Game nodes per category id, in the order they were added.
     */
    private Map<String, List<GameClassifyNode>> categoryGames = new HashMap<>();
    private Map<String, Integer> categoryMaxShow = new HashMap<>();
    /**
     * Holds at most one title node per category id; a later title with the same id replaces the
     * earlier one but keeps its first position in categoryOrder.
     */
    private Map<String, GameClassifyNode> categoryNodes = new HashMap<>();
    /**
     * First-seen order of category ids, recorded from either a title node or a game node;
     * buildNodes follows it.
     */
    private List<String> categoryOrder = new ArrayList<>();
    /**
     * Game lookup by name; when two games share a name, the later one wins.
     */
    private Map<String, GameInfo> gameInfos = new HashMap<>();
    private boolean sortLastPlay = false;

    /**
     * The first game added for a category also records that category's position, so a category
     * without a title node still appears in the output.
     */
    private void addNode(GameClassifyNode node) {
        if (categoryGames.containsKey(node.getCategoryId())) {
            List<GameClassifyNode> list = categoryGames.get(node.getCategoryId());
            if (list != null) {
                list.add(node);
                categoryGames.put(node.getCategoryId(), list);
            }
        } else {
            List<GameClassifyNode> list = new ArrayList<>();
            list.add(node);
            categoryGames.put(node.getCategoryId(), list);
            recordCategory(node);
        }
    }

    private void putCategoryNode(GameClassifyNode node) {
        if (categoryNodes.containsKey(node.getCategoryId())) {
            GameClassifyNode ret = categoryNodes.get(node.getCategoryId());
            if (ret != null) {
                categoryNodes.put(node.getCategoryId(), node);
            }
        } else {
            categoryNodes.put(node.getCategoryId(), node);
            recordCategory(node);
        }
    }

    private void recordCategory(GameClassifyNode node) {
        if (!categoryOrder.contains(node.getCategoryId())) {
            categoryOrder.add(node.getCategoryId());
        }
    }

    public boolean isSortLastPlay() {
        return sortLastPlay;
    }

    private void putMaxShow(String id, int max) {
        if (!TextUtils.isEmpty(id)) {
            categoryMaxShow.put(id, max);
        }
    }

    /**
     * Example: if ids were recorded as A then B, A has a title and games g1 and g2, and B has no
     * title and game g3, the result is A-title, g1, g2, g3.
     */
    public List<GameClassifyNode> buildNodes() {
        List<GameClassifyNode> gameClassifies = new ArrayList<>();
        for (String category : categoryOrder) {
            GameClassifyNode categoryData = categoryNodes.get(category);
            if (categoryData != null) {
                gameClassifies.add(categoryData);
            }

            List<GameClassifyNode> data = categoryGames.get(category);
            if (data != null) {
                gameClassifies.addAll(data);
            }
        }

        return gameClassifies;
    }

    public GameClassifyBuilder build(List<GameInfo> games, CmGameClassifyTabInfo model) {
        // Indexing must come first because the category game names below are resolved through
        // gameInfos.
        indexGames(games);

        boolean firstLoginTag = true;
        sortLastPlay = model.isSortLastPlay();
        // Without categories, every game goes in input order under the single id normal, and no
        // title node is created.
        if (model.getCategories() == null || model.getCategories().size() == 0) {
            for (GameInfo gameInfo : games) {
                GameClassifyNode node = new GameClassifyNode();
                node.setGameInfo(gameInfo);
                node.setType(2);
                node.setCategoryId("normal");
                node.setUuid(UUID.randomUUID().toString());

                addNode(node);
            }

            return this;
        }

        if (model.getCategories() != null) {
            for (CmGameCategoryInfo category : model.getCategories()) {
                if (!TextUtils.isEmpty(category.getName())) {
                    GameClassifyNode node = new GameClassifyNode();
                    node.setTitle(category.getName());
                    node.setType(1);
                    // Only the first named category gets the needLogin flag, and only when the
                    // login check has passed.
                    if (GlobalState.isLoginCheckPassed()) {
                        if (firstLoginTag) {
                            node.setNeedLogin(true);
                            firstLoginTag = false;
                        }
                    }
                    node.setCategoryId(category.getId());
                    node.setUuid(UUID.randomUUID().toString());

                    putCategoryNode(node);
                    putMaxShow(category.getId(), category.getMaxShowNumber());
                }

                // A category with no name still has its games added below; it just gets no title
                // node.
                if (category.getGameNames() == null) {
                    continue;
                }

                int gameSize = category.getGameNames().size();
                int maxNum = category.getMaxShowNumber();
                int showCounter = 0;
                // Names missing from the index are skipped and do not count toward the limit.
                // Example: with maxNum 2 and names x, unknown, y, z, the loop adds x and y and
                // then stops. A maxNum of 0 or less still admits the first game found, because the
                // counter is checked after adding.
                for (int i = 0; i < gameSize; i++) {
                    String gameName = category.getGameNames().get(i);
                    GameInfo gameInfo = gameInfos.get(gameName);
                    if (gameInfo == null) {
                        continue;
                    }

                    GameClassifyNode node = new GameClassifyNode();

                    node.setGameInfo(gameInfo);
                    node.setType(2);
                    node.setGoTo(category.getGoTo());
                    node.setBackTo(category.getBackTo());

                    node.setCategoryId(category.getId());
                    node.setTitle(category.getName());
                    node.setUuid(UUID.randomUUID().toString());

                    addNode(node);

                    if (++showCounter >= maxNum) {
                        break;
                    }
                }
            }
        }

        return this;
    }

    private Map<String, GameInfo> indexGames(List<GameInfo> games) {
        gameInfos.clear();
        for (GameInfo gameInfo : games) {
            if (!TextUtils.isEmpty(gameInfo.getName())) {
                gameInfos.put(gameInfo.getName(), gameInfo);
            }
        }

        return gameInfos;
    }
}
