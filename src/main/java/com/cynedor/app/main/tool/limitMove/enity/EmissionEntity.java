/*
 * Mirrors a nested response. It holds a list of hot cities, each naming its province, and a list
 * of groups. Each group holds provinces, and each province holds cities with their standard
 * strings. Every class has getters only, so instances are filled by deserialisation that matches
 * these field names.
 */
package com.cynedor.app.main.tool.limitMove.enity;

import java.util.List;

/**
 * 限迁：热门城市和按拼音分组的省份、城市排放标准（/emissions 的 data）。
 */
public class EmissionEntity {
    private List<HotCityListBean> hotCityList;
    /**
     * The group bean holds only provinceList. The letter that groups its provinces is not a field
     * here.
     */
    private List<PinyinListBean> pinyinList;

    public List<HotCityListBean> getHotCityList() {
        return hotCityList;
    }

    public List<PinyinListBean> getPinyinList() {
        return pinyinList;
    }

    public static class HotCityListBean {
        private String city;
        private String provinces;

        public String getCity() {
            return city;
        }

        public String getProvinces() {
            return provinces;
        }
    }

    public static class PinyinListBean {
        private List<ProvinceListBean> provinceList;

        public List<ProvinceListBean> getProvinceList() {
            return provinceList;
        }

        public static class ProvinceListBean {
            private String provinces;
            private List<CityListBean> cityList;

            public String getProvinces() {
                return provinces;
            }

            public List<CityListBean> getCityList() {
                return cityList;
            }

            public static class CityListBean {
                private String city;
                /**
                 * This is free text as sent by the server. No code here parses or compares it.
                 */
                private String standard; // 排放标准，如 "国5"

                public String getCity() {
                    return city;
                }

                public String getStandard() {
                    return standard;
                }
            }
        }
    }
}
