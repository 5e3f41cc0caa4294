/*
 * Maps a short code string to the matching logo drawable resource id, and falls back to the
 * logo_bj drawable for any code that is not listed. The single static method tests the code
 * against each known string in turn and keeps one result variable that starts at the fallback.
 */
package com.jalvovia.metromanbj.route;

import com.jalvovia.metromanbj.R;

public class CityLogo {

    /**
     * The test calls equals on the literal, so a null code matches nothing and gets the fallback
     * without throwing. Matching is exact and case-sensitive, so "BJ" or " bj" also get the
     * fallback. Each listed code appears once, so the order of the branches does not change the
     * result.
     */
    public static int getCityLogo(String cityCode) {
        // Starting at the fallback means an unmatched code needs no final else branch. Changing
        // this value changes the result for both null and unknown codes.
        int cityLogo = R.drawable.logo_bj ;
        if ("am".equals(cityCode)) {
            cityLogo = R.drawable.logo_am ;
        } else if ("bj".equals(cityCode)) {
            cityLogo = R.drawable.logo_bj ;
        } else if ("cc".equals(cityCode)) {
            cityLogo = R.drawable.logo_cc ;
        } else if ("cd".equals(cityCode)) {
            cityLogo = R.drawable.logo_cd ;
        } else if ("cq".equals(cityCode)) {
            cityLogo = R.drawable.logo_cq ;
        } else if ("cs".equals(cityCode)) {
            cityLogo = R.drawable.logo_cs ;
        } else if ("cz".equals(cityCode)) {
            cityLogo = R.drawable.logo_cz ;
        } else if ("dg".equals(cityCode)) {
            cityLogo = R.drawable.logo_dg ;
        } else if ("dl".equals(cityCode)) {
            cityLogo = R.drawable.logo_dl ;
        } else if ("fs".equals(cityCode)) {
            cityLogo = R.drawable.logo_fs ;
        } else if ("fz".equals(cityCode)) {
            cityLogo = R.drawable.logo_fz ;
        } else if ("gx".equals(cityCode)) {
            cityLogo = R.drawable.logo_gx ;
        } else if ("gy".equals(cityCode)) {
            cityLogo = R.drawable.logo_gy ;
        } else if ("gz".equals(cityCode)) {
            cityLogo = R.drawable.logo_gz ;
        } else if ("hb".equals(cityCode)) {
            cityLogo = R.drawable.logo_hb ;
        } else if ("hf".equals(cityCode)) {
            cityLogo = R.drawable.logo_hf ;
        } else if ("hh".equals(cityCode)) {
            cityLogo = R.drawable.logo_hh ;
        } else if ("hk".equals(cityCode)) {
            cityLogo = R.drawable.logo_hk ;
        } else if ("hz".equals(cityCode)) {
            cityLogo = R.drawable.logo_hz ;
        } else if ("jh".equals(cityCode)) {
            cityLogo = R.drawable.logo_jh ;
        } else if ("jn".equals(cityCode)) {
            cityLogo = R.drawable.logo_jn ;
        } else if ("km".equals(cityCode)) {
            cityLogo = R.drawable.logo_km ;
        } else if ("ly".equals(cityCode)) {
            cityLogo = R.drawable.logo_ly ;
        } else if ("lz".equals(cityCode)) {
            cityLogo = R.drawable.logo_lz ;
        } else if ("nb".equals(cityCode)) {
            cityLogo = R.drawable.logo_nb ;
        } else if ("nc".equals(cityCode)) {
            cityLogo = R.drawable.logo_nc ;
        } else if ("nj".equals(cityCode)) {
            cityLogo = R.drawable.logo_nj ;
        } else if ("nn".equals(cityCode)) {
            cityLogo = R.drawable.logo_nn ;
        } else if ("nt".equals(cityCode)) {
            cityLogo = R.drawable.logo_nt ;
        } else if ("qd".equals(cityCode)) {
            cityLogo = R.drawable.logo_qd ;
        } else if ("sh".equals(cityCode)) {
            cityLogo = R.drawable.logo_sh ;
        } else if ("sj".equals(cityCode)) {
            cityLogo = R.drawable.logo_sj ;
        } else if ("su".equals(cityCode)) {
            cityLogo = R.drawable.logo_su ;
        } else if ("sx".equals(cityCode)) {
            cityLogo = R.drawable.logo_sx ;
        } else if ("sy".equals(cityCode)) {
            cityLogo = R.drawable.logo_sy ;
        } else if ("sz".equals(cityCode)) {
            cityLogo = R.drawable.logo_sz ;
        } else if ("tb".equals(cityCode)) {
            cityLogo = R.drawable.logo_tb ;
        } else if ("tc".equals(cityCode)) {
            cityLogo = R.drawable.logo_tc ;
        } else if ("tj".equals(cityCode)) {
            cityLogo = R.drawable.logo_tj ;
        } else if ("ty".equals(cityCode)) {
            cityLogo = R.drawable.logo_ty ;
        } else if ("tz".equals(cityCode)) {
            cityLogo = R.drawable.logo_tz ;
        } else if ("wh".equals(cityCode)) {
            cityLogo = R.drawable.logo_wh ;
        } else if ("wl".equals(cityCode)) {
            cityLogo = R.drawable.logo_wl ;
        } else if ("wx".equals(cityCode)) {
            cityLogo = R.drawable.logo_wx ;
        } else if ("wu".equals(cityCode)) {
            cityLogo = R.drawable.logo_wu ;
        } else if ("wz".equals(cityCode)) {
            cityLogo = R.drawable.logo_wz ;
        } else if ("xa".equals(cityCode)) {
            cityLogo = R.drawable.logo_xa ;
        } else if ("xm".equals(cityCode)) {
            cityLogo = R.drawable.logo_xm ;
        } else if ("xz".equals(cityCode)) {
            cityLogo = R.drawable.logo_xz ;
        } else if ("zz".equals(cityCode)) {
            cityLogo = R.drawable.logo_zz ;
        }
        // The result is an R.drawable id, an int resource identifier generated at build time. A
        // new code therefore needs both a new branch here and a logo_ drawable whose suffix
        // matches, or the reference will not compile.
        return cityLogo ;
    }

}
