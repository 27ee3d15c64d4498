package com.pelnenor.ncheck_personal.dataService.network.util.dotNetType;

/*
 * used to represent null in simple framework,
 * when has to be send to .net side
 * */

public class NullObject {

}
