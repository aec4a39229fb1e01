/*
 * Here success is a string, not a boolean, so callers compare its text; the pages sit under data
 * in the tutorials list.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the tutorial call: the tutorial's pages in order, each a title and its text.
 */
public class TutorialApiResponse {

    private String success;
    private String message;
    private Data data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Null when unset, so a missing list and an empty tutorial read differently and callers
         * check both.
         */
        private List<TutorialPage> tutorials;

        public List<TutorialPage> getTutorials() {
            return tutorials;
        }
    }

    public static class TutorialPage {

        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
