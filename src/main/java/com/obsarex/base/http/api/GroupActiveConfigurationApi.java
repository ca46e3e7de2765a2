package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** Fetches the group activity levels; answers HttpData&lt;Result&gt;. */
public class GroupActiveConfigurationApi implements IRequestApi {

    @Override
    public String getApi() {
        return "group/active/config";
    }

    public static class Result {

        private List<LevelsDTO> levels;

        /** The levels, highest threshold first. */
        public List<LevelsDTO> getLevels() {
            return levels;
        }

        /** One activity level: its label and the score that reaches it. */
        public static class LevelsDTO {

            private String name;
            private long score;

            /** The level's label, shown in the member's role badge. */
            public String getName() {
                return name;
            }

            /** The activity score from which a member has this level. */
            public long getScore() {
                return score;
            }
        }
    }
}
