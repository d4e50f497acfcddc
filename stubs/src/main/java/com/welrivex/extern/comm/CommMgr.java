package com.welrivex.extern.comm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's messaging to the host agent on each server. The agent of module
 * N is the folder &lt;comm.hostRoot&gt;/N/ (no folder: unreachable). It answers as an agent does:
 * &lt;cmnotifychangmsg&gt; unpacks ONLINESEND_FMTDATA.tar from &lt;comm.formatPath&gt;/&lt;appId&gt;/ into the
 * folder, &lt;cmsyncfilemsge&gt; unpacks CM_SYNCENTITY.tar from &lt;comm.syncPath&gt;/&lt;appId&gt;/ into its
 * download/, both answering 3012 (failed download) when that fails, and &lt;cmchkdatamsg&gt; answers
 * the checksum of each table's TABLE.md5sum in the folder.
 */
public final class CommMgr
{
    /** the agent's code for a failed download */
    private static final int DOWNLOAD_FAILED = 3012;

    private static final int CHKSUM_LEN = 64;

    private static final Pattern TABLE_NAME = Pattern.compile("<tablename>([^<]*)</tablename>");

    private static final Logger logger = Logger.getLogger(CommMgr.class);

    private static final CommMgr INSTANCE = new CommMgr();

    private CommMgr()
    {
    }

    public static CommMgr getInstance()
    {
        return INSTANCE;
    }

    /**
     * Delivers xml to the agent of header's module and puts its answer in response.
     *
     * @return 0 when the agent answered, 1 when it is unreachable
     */
    public int sendMessage(MsgHeader header, String xml, ResponseMessage response, int timeout)
    {
        File agent = new File(System.getProperty("comm.hostRoot", ""), String.valueOf(header.getModuleId()));
        if (!agent.isDirectory())
        {
            logger.error("[comm-stub] agent of module " + header.getModuleId() + " unreachable: " + agent);
            return 1;
        }
        String answer;
        if (xml.contains("<cmnotifychangmsg>"))
        {
            answer = basicResponse(unpack(System.getProperty("comm.formatPath"), header.getAppId(),
                "ONLINESEND_FMTDATA.tar", agent));
        }
        else if (xml.contains("<cmsyncfilemsge>"))
        {
            answer = basicResponse(unpack(System.getProperty("comm.syncPath"), header.getAppId(),
                "CM_SYNCENTITY.tar", new File(agent, "download")));
        }
        else if (xml.contains("<cmchkdatamsg>"))
        {
            answer = checkResponse(agent, xml);
        }
        else
        {
            answer = basicResponse(1);
        }
        logger.info("[comm-stub] module " + header.getModuleId() + " answers " + answer);
        response.setXmlMessage(answer);
        return 0;
    }

    private static String basicResponse(int result)
    {
        return "<basic-response result=\"" + result + "\"><result-desc/></basic-response>";
    }

    private static int unpack(String root, int appId, String tarName, File target)
    {
        File tar = new File(new File(root, String.valueOf(appId)), tarName);
        if (!tar.isFile() || (!target.isDirectory() && !target.mkdirs()))
        {
            return DOWNLOAD_FAILED;
        }
        try
        {
            Process process = new ProcessBuilder("tar", "xzf", tar.getAbsolutePath(), "-C", target.getAbsolutePath())
                .redirectErrorStream(true).start();
            return process.waitFor() == 0 ? 0 : DOWNLOAD_FAILED;
        }
        catch (IOException e)
        {
            return DOWNLOAD_FAILED;
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return DOWNLOAD_FAILED;
        }
    }

    private static String checkResponse(File agent, String xml)
    {
        StringBuilder answer = new StringBuilder("<basic-response result=\"0\"><map-list-response>");
        Matcher matcher = TABLE_NAME.matcher(xml);
        while (matcher.find())
        {
            String table = matcher.group(1);
            String sum = "";
            File md5 = new File(agent, table + ".md5sum");
            try
            {
                if (md5.isFile())
                {
                    sum = new String(Files.readAllBytes(md5.toPath()), StandardCharsets.UTF_8);
                    sum = sum.substring(0, Math.min(CHKSUM_LEN, sum.length()));
                }
            }
            catch (IOException e)
            {
                sum = "";
            }
            answer.append("<param key=\"").append(table).append("\" value=\"").append(sum).append("\"/>");
        }
        return answer.append("</map-list-response></basic-response>").toString();
    }
}
