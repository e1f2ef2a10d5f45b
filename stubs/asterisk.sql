-- Stand-in for the STARFACE database "asterisk": only the tables and columns that the module functions' SQL names.
CREATE TABLE IF NOT EXISTS account (
    id integer PRIMARY KEY,
    login text
);

CREATE TABLE IF NOT EXISTS cdrsummary (
    id bigint PRIMARY KEY,
    callid text,
    callleguuid text,
    cdraccountid integer,
    calleraccountid integer,
    callercallerid text,
    calledaccountid integer,
    calledcallerid text,
    serviceid integer,
    starttime bigint,
    ringingtime bigint,
    linktime bigint,
    callresulttime bigint,
    callresult text,
    callresultcausedby text,
    lineid integer,
    linename text,
    callbacknumber text,
    answeredelsewhere boolean,
    incoming boolean,
    answered boolean,
    hasvoicemail boolean,
    hasmonitor boolean,
    hasfax boolean,
    deleted boolean,
    privatecall boolean,
    callbacknumberextern text,
    duration text
);

CREATE TABLE IF NOT EXISTS personacl (
    personid integer,
    acaccountid integer
);
