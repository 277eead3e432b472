/*
 * Plain holder for a set of InitItem entries; the field stays null until setInitList stores a set,
 * which is kept and returned as given.
 */
package com.galdarix.uhome.upinit.annotation;

import java.util.Set;

/**
 * InitConf，初始化配置，保存初始化项集合
 */
public class InitConf {

    private Set<InitItem> initList;

    public Set<InitItem> getInitList() {
        return initList;
    }

    public void setInitList(Set<InitItem> initList) {
        this.initList = initList;
    }
}
