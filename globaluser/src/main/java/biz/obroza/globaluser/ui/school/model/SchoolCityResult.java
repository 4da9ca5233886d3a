/*
 * Pairs the first page of a city's classes with the ids of classes already joined.
 */
package biz.obroza.globaluser.ui.school.model;

import biz.obroza.globaluser.model.resp.RespSchoolCityClass;

import java.util.List;

/**
 * 城市班级的第一页和已加入的班级 id
 */
public class SchoolCityResult {
    public RespSchoolCityClass cityClasses;
    public List<Integer> classIds;
}
