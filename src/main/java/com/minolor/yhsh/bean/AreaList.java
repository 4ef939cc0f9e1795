/*
 * A list of areas, each with a code, an index, a name and an id.
 */
package com.minolor.yhsh.bean;

import java.util.List;

public class AreaList {
    public List<AreaInfo> values;
    public class AreaInfo {
        public String code;
        public int idx;
        public String name;
        public int id;
    }
}
