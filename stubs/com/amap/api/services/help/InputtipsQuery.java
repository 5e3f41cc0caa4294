// Stand-in for AMap's input-tips query: keyword, city and whether the city limits the tips.
package com.amap.api.services.help;

public class InputtipsQuery
{
    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city)
    {
        this.keyword = keyword;
        this.city = city;
    }

    public void setCityLimit(boolean cityLimit) { this.cityLimit = cityLimit; }
}
