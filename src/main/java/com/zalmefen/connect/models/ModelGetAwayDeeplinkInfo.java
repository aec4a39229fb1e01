/*
 * Reaching a link takes three calls: getModelGetAwayInfoData, then getGetawayInfoModel, then a
 * link getter. Either of the first two may return null.
 */
package com.zalmefen.connect.models;

/**
 * Reply of the getaways deep link call.
 */
public class ModelGetAwayDeeplinkInfo {

    private ModelGetAwayInfoData modelGetAwayInfoData;

    public ModelGetAwayInfoData getModelGetAwayInfoData() {
        return modelGetAwayInfoData;
    }

    public static class ModelGetAwayInfoData {

        private GetawayInfoModel getawayInfoModel;

        public GetawayInfoModel getGetawayInfoModel() {
            return getawayInfoModel;
        }
    }

    public static class GetawayInfoModel {

        /**
         * Two separate links are kept and the class does not pick one; ModelHomeSectionTileItem
         * carries fields with the same names.
         */
        private String getAwaySdkDeepLink;
        private String deepLink;

        public String getGetAwaySdkDeepLink() {
            return getAwaySdkDeepLink;
        }

        public String getDeepLink() {
            return deepLink;
        }
    }
}
