package com.ralmetor.base.model;

/**
 * A city or a zone: its code and its name ("province,city" for a city).
 */
public class City {
    private String code;
    private String provinceAndCity;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvinceAndCity() {
        return provinceAndCity;
    }

    public void setProvinceAndCity(String provinceAndCity) {
        this.provinceAndCity = provinceAndCity;
    }
}
