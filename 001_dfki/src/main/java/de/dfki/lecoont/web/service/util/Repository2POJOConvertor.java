package de.dfki.lecoont.web.service.util;

import de.dfki.lecoont.web.model.PlainMapping;
import de.dfki.lecoont.web.model.PlainRepositoryInfo;
import de.dfki.util.resource.RepositoryInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Convert the access-related information of the LeCoOnt instance to REST-compliant POJOs
 *
 */
public class Repository2POJOConvertor {
    /**
     * Convert a key-value map into POJOs for key-value-based export
     * @param map the key-value map to convert
     * @return the converted format
     */
    @SuppressWarnings("unchecked")
    public static PlainMapping<PlainRepositoryInfo>[] convertMap2POJO(Hashtable<String, RepositoryInfo> map) {
        //<String, *>
        ArrayList<PlainMapping<PlainRepositoryInfo>> ret = new ArrayList<>();

        PlainMapping<PlainRepositoryInfo> temp;
        for(String str:map.keySet()){
            temp=new PlainMapping<>();
            temp.setLabel(str);
            temp.setData(convertRepositoryInfo2POJO(map.get(str)));
            ret.add(temp);
        }

        return ret.toArray(new PlainMapping[0]);
    }

    /**
     * Convert key-value properties into POJOs for key-value-based export
     * @param map the properties to convert
     * @return the converted format
     */
    @SuppressWarnings("unchecked")
    public static PlainMapping<Object>[] convertProperties2POJO(Properties map) {
        //<String, *>
        ArrayList<PlainMapping<Object>> ret = new ArrayList<>();

        PlainMapping<Object> temp;
        for(Object str:map.keySet()){
            temp=new PlainMapping<>();
            temp.setLabel(str.toString());
            temp.setData(map.get(str));
            ret.add(temp);
        }

        return ret.toArray(new PlainMapping[0]);
    }

    /**
     * Convert a repository info object into a POJO for further export
     * @param info the repository to convert
     * @return the converted repository
     */
    public static PlainRepositoryInfo convertRepositoryInfo2POJO(RepositoryInfo info) {
        PlainRepositoryInfo plainInfo = new PlainRepositoryInfo();
        plainInfo.setManagerClass(info.getManagerClass());
        plainInfo.setName(info.getName());

        //convert and additionally process for sorting
        PlainMapping<Object>[] arr=convertProperties2POJO(info.getParameters());

        //sort parameters by their natural ordering
        Arrays.sort(arr);

        plainInfo.setParameters(arr);
        return plainInfo;
    }

}
