/*
 * Plain bean tree that fastjson fills from the version_info answer, with one nested class per JSON
 * object level: data, then info, then app_host_conf.params.host and app_menu_link_conf.params with
 * its home, cart and my links. Binding goes through the setters, so the snake_case names must
 * match the JSON keys exactly. Any level missing from the answer stays null, so a reader has to
 * null-check each step before reaching the host or a link.
 */
package com.quarinor.fxmall.models;

/**
 * The app settings: data.info.app_host_conf.params.host and data.info.app_menu_link_conf.params.
 */
public class VersionBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public static class InfoBean {
            /**
             * Named exactly as the JSON keys app_host_conf and app_menu_link_conf; renaming a
             * setter would stop that key from binding, and its branch would stay null.
             */
            private AppHostConfBean app_host_conf;
            private AppMenuLinkConfBean app_menu_link_conf;

            public AppHostConfBean getApp_host_conf() {
                return app_host_conf;
            }

            public void setApp_host_conf(AppHostConfBean app_host_conf) {
                this.app_host_conf = app_host_conf;
            }

            public AppMenuLinkConfBean getApp_menu_link_conf() {
                return app_menu_link_conf;
            }

            public void setApp_menu_link_conf(AppMenuLinkConfBean app_menu_link_conf) {
                this.app_menu_link_conf = app_menu_link_conf;
            }

            public static class AppHostConfBean {
                private ParamsBeanX params;

                public ParamsBeanX getParams() {
                    return params;
                }

                public void setParams(ParamsBeanX params) {
                    this.params = params;
                }

                /**
                 * ParamsBeanX and the menu's ParamsBean both come from a key named params, but the
                 * two objects differ in shape, so each needs its own class.
                 */
                public static class ParamsBeanX {
                    private String host;

                    public String getHost() {
                        return host;
                    }

                    public void setHost(String host) {
                        this.host = host;
                    }
                }
            }

            public static class AppMenuLinkConfBean {
                private ParamsBean params;

                public ParamsBean getParams() {
                    return params;
                }

                public void setParams(ParamsBean params) {
                    this.params = params;
                }

                public static class ParamsBean {
                    /**
                     * The three menu links; the third key is my, while ApiService's default page
                     * address for the same tab is mine.html.
                     */
                    private String home;
                    private String cart;
                    private String my;

                    public String getHome() {
                        return home;
                    }

                    public void setHome(String home) {
                        this.home = home;
                    }

                    public String getCart() {
                        return cart;
                    }

                    public void setCart(String cart) {
                        this.cart = cart;
                    }

                    public String getMy() {
                        return my;
                    }

                    public void setMy(String my) {
                        this.my = my;
                    }
                }
            }
        }
    }
}
