package com.veltarel.model;

import java.util.List;

/**
 * Reply shapes for reverse geocoding: the token endpoint's reply with its list of geocoder
 * providers (gs), and the bodies of the OSM, LocationIQ and Google geocoders.
 */
public class GeocoderModels {

    /**
     * Reply of api/user/token: status 1 on success, the JWT for the backup geocoder, and the
     * providers to try.
     */
    public static class GetJwtTokenResponse {
        /**
         * Only 1 means success. With any other value, token and gs should not be relied on.
         */
        private int status;
        private String token;
        /**
         * This may be null or empty if the reply lacks providers, so check it before iterating.
         */
        private List<GS> gs;

        public int getStatus() {
            return status;
        }

        public String getToken() {
            return token;
        }

        public List<GS> getGs() {
            return gs;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setGs(List<GS> gs) {
            this.gs = gs;
        }
    }

    /**
     * One geocoder provider ("osm", "google" or "locationiq"); providers are tried by ascending
     * sort_order, which is kept as text.
     */
    public static class GS {
        private String provider;
        /**
         * Parse this as a number before sorting. As text, "10" sorts before "2".
         */
        private String sort_order;
        /**
         * Check for null before reading url, key or type.
         */
        private Params params;

        public String getProvider() {
            return provider;
        }

        public String getSort_order() {
            return sort_order;
        }

        public Params getParams() {
            return params;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setSort_order(String sort_order) {
            this.sort_order = sort_order;
        }

        public void setParams(Params params) {
            this.params = params;
        }
    }

    /**
     * A provider's settings: its endpoint url, its key, and its type ("backup" for the OSM
     * geocoder that needs the JWT).
     */
    public static class Params {
        private String url;
        /**
         * The provider's API key, sent with its requests.
         */
        private String key;
        /**
         * "backup" marks the OSM geocoder that must be called with the JWT from
         * GetJwtTokenResponse.
         */
        private String type;

        public String getUrl() {
            return url;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Body of an OSM (Nominatim style) reverse geocode.
     */
    public static class LocationInfo {
        /**
         * The field name matches the reply key display_name, while the accessors use camel case.
         * Renaming the field changes which key is read if fields are mapped by name.
         */
        private String display_name;

        public String getDisplayName() {
            return display_name;
        }

        public void setDisplayName(String display_name) {
            this.display_name = display_name;
        }
    }

    /**
     * Body of a LocationIQ reverse geocode.
     */
    public static class LocationIqInfo {
        /**
         * This has the same shape as LocationInfo but is kept as its own type for the LocationIQ
         * reply.
         */
        private String display_name;

        public String getDisplayName() {
            return display_name;
        }

        public void setDisplayName(String display_name) {
            this.display_name = display_name;
        }
    }

    /**
     * Body of a Google geocode: status "OK" with results, the first of which is used.
     */
    public static class GoogleGeocoderResponse {
        /**
         * Anything other than "OK" means results may be empty or absent, so check status before
         * taking the first result.
         */
        private String status;
        private List<Result> results;

        public String getStatus() {
            return status;
        }

        public List<Result> getResults() {
            return results;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setResults(List<Result> results) {
            this.results = results;
        }
    }

    /**
     * One Google result; only formatted_address is read.
     */
    public static class Result {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }

        public void setFormatted_address(String formatted_address) {
            this.formatted_address = formatted_address;
        }
    }
}
